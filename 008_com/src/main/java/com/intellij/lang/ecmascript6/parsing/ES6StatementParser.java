package com.intellij.lang.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.StatementParser;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.tree.IElementType;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * The statements and declarations of ECMAScript 6: classes, import and export declarations; the
 * declarations that TypeScript and Flow share (type aliases, interfaces) are read here for both.
 */
public class ES6StatementParser<P extends ES6Parser<?, ?, ?, ?>> extends StatementParser<P> {
  /**
   * Plain ES6 has only "static" as a class member modifier; dialects widen this through
   * getClassMemberModifiers.
   */
  private static final JSModifiersStructure CLASS_MEMBER_MODIFIERS = new JSModifiersStructureLeaf(JSTokenTypes.STATIC_KEYWORD);

  /** A modifier is one when a member's name (or another modifier) follows it, not "(", "=", ";", ... (then it names the member). */
  protected final Predicate<PsiBuilder> MEMBER_MODIFIER_FOLLOWER = b -> {
    IElementType type = b.getTokenType();
    // "?" and "!" after a keyword make it an optional or definite member named by that keyword
    // ("static?: T"), and "<" makes it a generic method of that name. After a real modifier, "*",
    // "#" or "@" may start the rest of the member.
    return type != null && type != JSTokenTypes.LPAR && type != JSTokenTypes.EQ && type != JSTokenTypes.SEMICOLON &&
           type != JSTokenTypes.COLON && type != JSTokenTypes.QUEST && type != JSTokenTypes.EXCL && type != JSTokenTypes.LT &&
           type != JSTokenTypes.RBRACE && type != JSTokenTypes.COMMA &&
           (myJavaScriptParser.getExpressionParser().isPropertyNameStart(type) || type == JSTokenTypes.MULT || type == JSTokenTypes.SHARP ||
            type == JSTokenTypes.AT);
  };

  public ES6StatementParser(@NotNull P parser) {
    super(parser);
  }

  @Override
  protected boolean parseDialectSpecificSourceElements() {
    IElementType type = builder.getTokenType();
    // "import(" is a dynamic import and "import." is import.meta. Both are expressions, so they
    // are left to the general statement path.
    if (type == JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) != JSTokenTypes.LPAR && builder.lookAhead(1) != JSTokenTypes.DOT) {
      parseImportDeclaration();
      return true;
    }
    if (type == JSTokenTypes.EXPORT_KEYWORD) {
      parseExportDeclaration();
      return true;
    }
    if (type == JSTokenTypes.CLASS_KEYWORD) {
      // A bare "class" has no attribute list; the marker starts at the keyword.
      parseDeclarationAfterModifiers(builder.mark());
      return true;
    }
    if (type == JSTokenTypes.AT) {
      // decorators, and the keywords that may follow them, make one attribute list of the declaration
      PsiBuilder.Marker declaration = builder.mark();
      PsiBuilder.Marker list = builder.mark();
      while (builder.getTokenType() == JSTokenTypes.AT) myJavaScriptParser.getExpressionParser().parseDecorator();
      // "@dec export default class" puts "export" and "default" into the same attribute list as
      // the decorators.
      if (builder.getTokenType() == JSTokenTypes.EXPORT_KEYWORD) {
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.DEFAULT_KEYWORD) builder.advanceLexer();
      }
      parseDeclarationModifiers();
      list.done(JSStubElementTypes.ATTRIBUTE_LIST);
      parseDeclarationAfterModifiers(declaration);
      return true;
    }
    return false;
  }

  /**
   * The declaration after its attribute list (export, default, decorators, the dialect's modifiers),
   * on the marker started before that list.
   */
  protected void parseDeclarationAfterModifiers(@NotNull PsiBuilder.Marker declaration) {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.CLASS_KEYWORD) {
      parseClassNoMarker(declaration, false);
    }
    else if (type == JSTokenTypes.FUNCTION_KEYWORD || type == JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(1) == JSTokenTypes.FUNCTION_KEYWORD) {
      myJavaScriptParser.getFunctionParser().parseFunctionDeclaration(declaration);
    }
    else if (type == JSTokenTypes.VAR_KEYWORD || type == JSTokenTypes.CONST_KEYWORD || type == JSTokenTypes.LET_KEYWORD) {
      parseVarStatement(declaration, false);
    }
    else {
      // Nothing is consumed here. Dropping the marker leaves any attribute list already built in
      // the parent.
      builder.error(JSBundle.message("javascript.parser.message.expected.declaration"));
      declaration.drop();
    }
  }

  /** "import ... from "module";" (or "import "module";"). */
  protected void parseImportDeclaration() {
    PsiBuilder.Marker declaration = builder.mark();
    builder.advanceLexer();
    parseImportDeclarationRest(declaration);
  }

  /** What follows "import": the bindings, "from" and the module; closes the marker. */
  protected void parseImportDeclarationRest(@NotNull PsiBuilder.Marker declaration) {
    // "import "m";" imports the module for its effects only, with no bindings and no "from".
    if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
      parseModuleSpecifier();
      forceCheckForSemicolon();
      declaration.done(ES6ElementTypes.IMPORT_DECLARATION);
      return;
    }
    // "type" or "typeof" is a modifier only when "{" or a name other than "from" follows. "import
    // type from "m"" therefore imports a default binding named type.
    if ((builder.getTokenType() == JSTokenTypes.TYPE_KEYWORD || builder.getTokenType() == JSTokenTypes.TYPEOF_KEYWORD) &&
        (builder.lookAhead(1) == JSTokenTypes.LBRACE || isIdentifierToken(builder.lookAhead(1)) && builder.lookAhead(1) != JSTokenTypes.FROM_KEYWORD)) {
      builder.advanceLexer(); // Flow and TypeScript: import type { A } from "m"
    }
    boolean any = false;
    // A default binding. "from" is a name as well unless a string follows it, so "import from from
    // "m"" binds from.
    if (isIdentifierToken(builder.getTokenType()) && builder.getTokenType() != JSTokenTypes.FROM_KEYWORD ||
        builder.getTokenType() == JSTokenTypes.FROM_KEYWORD && builder.lookAhead(1) != JSTokenTypes.STRING_LITERAL &&
        builder.lookAhead(1) != JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL) {
      PsiBuilder.Marker binding = builder.mark();
      builder.advanceLexer();
      binding.done(ES6ElementTypes.IMPORTED_BINDING);
      any = true;
      // A comma is skipped only after a default binding, before "* as ns" or "{ ... }".
      if (builder.getTokenType() == JSTokenTypes.COMMA) builder.advanceLexer();
    }
    if (builder.getTokenType() == JSTokenTypes.MULT) {
      PsiBuilder.Marker binding = builder.mark();
      builder.advanceLexer();
      if (checkMatches(builder, JSTokenTypes.AS_KEYWORD, "javascript.parser.message.expected.as")) {
        if (isIdentifierToken(builder.getTokenType())) builder.advanceLexer();
        else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
      }
      binding.done(ES6ElementTypes.IMPORTED_BINDING);
      any = true;
    }
    else if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      parseSpecifiers(ES6ElementTypes.NAMED_IMPORTS, ES6ElementTypes.IMPORT_SPECIFIER);
      any = true;
    }
    // "import from "m"" reaches here with no binding; the from clause is still read so the node
    // stays whole.
    if (!any) builder.error(JSBundle.message("javascript.parser.message.expected.import.binding"));
    parseFromClause(true);
    forceCheckForSemicolon();
    declaration.done(ES6ElementTypes.IMPORT_DECLARATION);
  }

  /** "{ a, b as c }" of an import or export: the list of the given type, each specifier of the other. */
  protected void parseSpecifiers(@NotNull IElementType listType, @NotNull IElementType specifierType) {
    PsiBuilder.Marker list = builder.mark();
    builder.advanceLexer();
    while (builder.getTokenType() != JSTokenTypes.RBRACE && !builder.eof()) {
      // String names such as { "a-b" as c } are allowed. On any other token the list stops, and
      // the closing brace check reports the rest.
      if (!isIdentifierName(builder.getTokenType()) && !JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
        builder.error(JSBundle.message("javascript.parser.message.expected.name"));
        break;
      }
      PsiBuilder.Marker specifier = builder.mark();
      // "type" is a modifier only when a name other than "as" follows, so "{ type as t }" renames
      // the binding named type.
      if (builder.getTokenType() == JSTokenTypes.TYPE_KEYWORD && isIdentifierName(builder.lookAhead(1)) &&
          builder.lookAhead(1) != JSTokenTypes.AS_KEYWORD) {
        builder.advanceLexer(); // import { type A }
      }
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.AS_KEYWORD) {
        builder.advanceLexer();
        PsiBuilder.Marker alias = builder.mark();
        if (isIdentifierName(builder.getTokenType())) builder.advanceLexer();
        else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
        alias.done(specifierType == ES6ElementTypes.IMPORT_SPECIFIER ? ES6ElementTypes.IMPORT_SPECIFIER_ALIAS
                                                                     : ES6ElementTypes.EXPORT_SPECIFIER_ALIAS);
      }
      specifier.done(specifierType);
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else if (builder.getTokenType() != JSTokenTypes.RBRACE) {
        builder.error(JSBundle.message("javascript.parser.message.expected.comma.or.rbrace"));
        break;
      }
    }
    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
    list.done(listType);
  }

  /** "from "module"" (reported when required and missing). */
  protected void parseFromClause(boolean required) {
    // Nothing is consumed when "from" is missing, even when required.
    if (builder.getTokenType() != JSTokenTypes.FROM_KEYWORD) {
      if (required) builder.error(JSBundle.message("javascript.parser.message.expected.from"));
      return;
    }
    PsiBuilder.Marker from = builder.mark();
    builder.advanceLexer();
    parseModuleSpecifier();
    from.done(ES6ElementTypes.FROM_CLAUSE);
  }

  private void parseModuleSpecifier() {
    if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
      PsiBuilder.Marker literal = builder.mark();
      builder.advanceLexer();
      literal.done(JSStubElementTypes.LITERAL_EXPRESSION);
    }
    else {
      // The error is reported without consuming a token.
      builder.error(JSBundle.message("javascript.parser.message.expected.string.literal"));
    }
  }

  /**
   * "export [type] { a, b as c } [from "m"]", "export * [as ns] from "m"", "export default expression;",
   * or a declaration with "export" (and "default") in its attribute list.
   */
  protected void parseExportDeclaration() {
    PsiBuilder.Marker declaration = builder.mark();
    IElementType next = builder.lookAhead(1);
    // "type" counts only when "{" follows. "export type A = ..." goes to the declaration path and
    // the dialect's modifiers.
    boolean types = next == JSTokenTypes.TYPE_KEYWORD && builder.lookAhead(2) == JSTokenTypes.LBRACE; // Flow and TypeScript: export type { A }
    if (next == JSTokenTypes.LBRACE || next == JSTokenTypes.MULT || types) {
      // This skips "export", and then "type" when present.
      builder.advanceLexer();
      if (types) builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.MULT) {
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.AS_KEYWORD) {
          builder.advanceLexer();
          PsiBuilder.Marker alias = builder.mark();
          if (isIdentifierName(builder.getTokenType())) builder.advanceLexer();
          else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
          alias.done(ES6ElementTypes.EXPORT_SPECIFIER_ALIAS);
        }
        parseFromClause(true);
      }
      else {
        parseSpecifiers(ES6ElementTypes.NAMED_EXPORTS, ES6ElementTypes.EXPORT_SPECIFIER);
        // "from" is optional for named exports, since they may be local; it is required after "*".
        parseFromClause(false);
      }
      forceCheckForSemicolon();
      declaration.done(ES6ElementTypes.EXPORT_DECLARATION);
      return;
    }
    if (next == JSTokenTypes.DEFAULT_KEYWORD) {
      IElementType after = builder.lookAhead(2);
      // Only class, function, async function or a decorator make "export default" a declaration.
      // "export default async x => x" has no "function" after "async", so it is read as an
      // expression.
      boolean declarationFollows = after == JSTokenTypes.CLASS_KEYWORD || after == JSTokenTypes.FUNCTION_KEYWORD || after == JSTokenTypes.AT ||
                                   after == JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(3) == JSTokenTypes.FUNCTION_KEYWORD ||
                                   isDialectDefaultDeclarationStart(after);
      if (!declarationFollows) {
        // These two calls skip "export" and "default".
        builder.advanceLexer();
        builder.advanceLexer();
        myJavaScriptParser.getExpressionParser().parseAssignmentExpressionChecked();
        forceCheckForSemicolon();
        declaration.done(ES6ElementTypes.EXPORT_DEFAULT_ASSIGNMENT);
        return;
      }
    }
    // Also reached for "export default class ...", whose attribute list then holds both keywords.
    parseExportedDeclaration(declaration);
  }

  /** Whether a declaration of the dialect may follow "export default" (an interface in TypeScript). */
  protected boolean isDialectDefaultDeclarationStart(IElementType type) {
    return false;
  }

  /** "export [default] declaration": the attribute list holds the keywords and the dialect's modifiers. */
  protected void parseExportedDeclaration(@NotNull PsiBuilder.Marker declaration) {
    PsiBuilder.Marker list = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.DEFAULT_KEYWORD) builder.advanceLexer();
    while (builder.getTokenType() == JSTokenTypes.AT) myJavaScriptParser.getExpressionParser().parseDecorator();
    parseDeclarationModifiers();
    list.done(JSStubElementTypes.ATTRIBUTE_LIST);
    parseDeclarationAfterModifiers(declaration);
  }

  /** The dialect's modifiers of a declaration after "export" (declare, abstract, ...). */
  protected void parseDeclarationModifiers() {
  }

  /** A class (declaration or expression) on the marker, which may hold its attribute list. */
  public void parseClassNoMarker(@NotNull PsiBuilder.Marker classMarker, boolean expression) {
    builder.advanceLexer();
    // "class extends B {}" is anonymous, so "extends" and "implements" are never taken as the
    // name.
    if (isIdentifierToken(builder.getTokenType()) && builder.getTokenType() != JSTokenTypes.EXTENDS_KEYWORD &&
        builder.getTokenType() != JSTokenTypes.IMPLEMENTS_KEYWORD) {
      builder.advanceLexer();
    }
    myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
    if (builder.getTokenType() == JSTokenTypes.EXTENDS_KEYWORD) {
      PsiBuilder.Marker extendsList = builder.mark();
      builder.advanceLexer();
      parseReferenceListMember();
      while (builder.getTokenType() == JSTokenTypes.COMMA) { // interfaces extend several
        builder.advanceLexer();
        parseReferenceListMember();
      }
      extendsList.done(getExtendsListElementType());
    }
    if (builder.getTokenType() == JSTokenTypes.IMPLEMENTS_KEYWORD) {
      PsiBuilder.Marker implementsList = builder.mark();
      builder.advanceLexer();
      parseReferenceListMember();
      while (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
        parseReferenceListMember();
      }
      implementsList.done(JSStubElementTypes.IMPLEMENTS_LIST);
    }
    parseClassBody();
    // Declarations and expressions share this routine; only the element type differs.
    classMarker.done(expression ? getClassExpressionElementType() : getClassElementType());
    // A doc comment before the class is bound into the class node.
    classMarker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  @NotNull
  protected IElementType getExtendsListElementType() {
    return JSStubElementTypes.ES6_EXTENDS_LIST;
  }

  /** A member of an extends or implements list: an expression (a class may extend a call's result). */
  protected void parseReferenceListMember() {
    PsiBuilder.Marker member = builder.mark();
    // After a failed expression the member node is still closed, possibly empty, and parsing goes
    // on.
    if (!myJavaScriptParser.getExpressionParser().parseMemberExpression(true)) {
      builder.error(JSBundle.message("javascript.parser.message.expected.class.name"));
    }
    parseReferenceListMemberTypeArguments();
    member.done(JSElementTypes.REFERENCE_LIST_MEMBER);
  }

  /** The type arguments after a member's expression, in the dialects that have them. */
  protected void parseReferenceListMemberTypeArguments() {
  }

  protected void parseClassBody() {
    // Without "{" the body is not read and the class closes without one.
    if (!checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) return;
    while (builder.getTokenType() != JSTokenTypes.RBRACE && !builder.eof()) {
      // Stray semicolons between members are skipped.
      if (builder.getTokenType() == JSTokenTypes.SEMICOLON) {
        builder.advanceLexer();
        continue;
      }
      if (!parseClassMember()) {
        // Each failed member consumes exactly one token as an error, so the loop always moves
        // forward.
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error(JSBundle.message("javascript.parser.message.expected.class.member"));
      }
    }
    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.missing.rbrace");
  }

  @NotNull
  protected JSModifiersStructure getClassMemberModifiers() {
    return CLASS_MEMBER_MODIFIERS;
  }

  /** A method, accessor, field or (TypeScript) index signature; false (nothing read) when no member starts here. */
  protected boolean parseClassMember() {
    PsiBuilder.Marker member = builder.mark();
    // every member has its attribute list (empty without modifiers): its access comes from there
    myJavaScriptParser.parseModifiers(getClassMemberModifiers(), true, MEMBER_MODIFIER_FOLLOWER);
    if (parseDialectSpecificClassMember(member)) return true;
    IElementType type = builder.getTokenType();
    IElementType next = builder.lookAhead(1);
    // get, set and async are keywords only when a name or "*" follows. "get() {}" is a method
    // named get, while "get x() {}" is an accessor.
    boolean accessor = (type == JSTokenTypes.GET_KEYWORD || type == JSTokenTypes.SET_KEYWORD || type == JSTokenTypes.ASYNC_KEYWORD) &&
                       (MEMBER_MODIFIER_FOLLOWER.test(afterCurrent()) || next == JSTokenTypes.MULT);
    // The field node spans the name, type and initializer; the member node also holds the
    // attribute list. The field marker is dropped for methods.
    PsiBuilder.Marker field = builder.mark();
    if (accessor) builder.advanceLexer();
    boolean generator = builder.getTokenType() == JSTokenTypes.MULT;
    if (generator) builder.advanceLexer();
    type = builder.getTokenType();
    if (!myJavaScriptParser.getExpressionParser().isPropertyNameStart(type) && type != JSTokenTypes.SHARP) {
      field.drop();
      member.drop();
      return false;
    }
    myJavaScriptParser.getExpressionParser().parsePropertyName();
    // "a?: T", "a!: T" and "m?() {}" keep the mark with the name.
    if (builder.getTokenType() == JSTokenTypes.QUEST || builder.getTokenType() == JSTokenTypes.EXCL) builder.advanceLexer();
    // "<" starts a generic method such as "m<T>() {}".
    if (accessor || generator || builder.getTokenType() == JSTokenTypes.LPAR || builder.getTokenType() == JSTokenTypes.LT) {
      field.drop();
      // The member marker is reused, so the method node holds its attribute list.
      myJavaScriptParser.getFunctionParser().parseFunctionRest(member, getClassMethodElementType());
      return true;
    }
    myJavaScriptParser.getTypeParser().tryParseType();
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      myJavaScriptParser.getExpressionParser().parseAssignmentExpressionChecked();
    }
    field.done(getFieldElementType());
    // The semicolon comes after the initializer and belongs to the member, not the field.
    forceCheckForSemicolon();
    member.done(JSElementTypes.FIELD_STATEMENT);
    member.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
    return true;
  }

  /** A builder position after the current token, for a look at what follows (the caller's builder does not move). */
  private PsiBuilder afterCurrent() {
    // Only getTokenType is shifted; every other call still reaches the real builder. A predicate
    // given this position must read getTokenType only.
    return new com.intellij.lang.impl.PsiBuilderAdapter(builder) {
      @Override
      public IElementType getTokenType() {
        return builder.lookAhead(1);
      }
    };
  }

  /** A member that only the dialect has (an index signature): true when read, on the member's marker. */
  protected boolean parseDialectSpecificClassMember(@NotNull PsiBuilder.Marker member) {
    return false;
  }

  @NotNull
  protected IElementType getClassElementType() {
    return JSStubElementTypes.CLASS;
  }

  @NotNull
  protected IElementType getClassExpressionElementType() {
    return JSStubElementTypes.CLASS_EXPRESSION;
  }

  @NotNull
  protected IElementType getClassMethodElementType() {
    return JSStubElementTypes.FUNCTION_DECLARATION;
  }

  @NotNull
  protected IElementType getFieldElementType() {
    return JSStubElementTypes.FIELD;
  }

  /** "type Name<T> = type;" (TypeScript, Flow) on the marker, the current token being "type" (after "opaque" in Flow). */
  protected void parseTypeAliasDeclaration(@NotNull PsiBuilder.Marker declaration) {
    builder.advanceLexer();
    // A missing name is reported and parsing continues with the rest.
    if (isIdentifierToken(builder.getTokenType())) builder.advanceLexer();
    else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
    myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
    if (builder.getTokenType() == JSTokenTypes.COLON) { // Flow: opaque type A: Super = ...
      builder.advanceLexer();
      myJavaScriptParser.getTypeParser().parseType();
    }
    // The "=" part is optional; without it the alias closes with no type.
    if (builder.getTokenType() == JSTokenTypes.EQ) myJavaScriptParser.getTypeParser().parseTypeAliasType();
    forceCheckForSemicolon();
    declaration.done(JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS);
    declaration.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  /** "interface Name<T> extends A, B { members }" (TypeScript, Flow) on the marker, the current token being "interface". */
  protected void parseInterfaceDeclaration(@NotNull PsiBuilder.Marker declaration) {
    builder.advanceLexer();
    if (isIdentifierToken(builder.getTokenType())) builder.advanceLexer();
    else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
    myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
    if (builder.getTokenType() == JSTokenTypes.EXTENDS_KEYWORD) {
      PsiBuilder.Marker extendsList = builder.mark();
      builder.advanceLexer();
      // The first pass has no comma. A failed name is dropped, and the loop goes on only while a
      // comma follows, which is consumed at the top.
      do {
        if (builder.getTokenType() == JSTokenTypes.COMMA) builder.advanceLexer();
        PsiBuilder.Marker type = builder.mark();
        if (myJavaScriptParser.getExpressionParser().parseQualifiedTypeName()) {
          type.done(TypeScriptElementTypes.SINGLE_TYPE);
        }
        else {
          type.drop();
        }
      }
      while (builder.getTokenType() == JSTokenTypes.COMMA);
      extendsList.done(JSStubElementTypes.EXTENDS_LIST);
    }
    // The body is read as an object type starting with either brace token.
    if (builder.getTokenType() == JSTokenTypes.LBRACE || builder.getTokenType() == JSTokenTypes.LBRACE_OR) {
      myJavaScriptParser.getTypeParser().parseType();
    }
    else {
      builder.error(JSBundle.message("javascript.parser.message.expected.lbrace"));
    }
    // The declaration is closed even without a body.
    declaration.done(JSStubElementTypes.TYPESCRIPT_INTERFACE);
    declaration.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  /** Whether the contextual keyword at the current token starts a declaration (no line break between it and the name). */
  protected boolean isContextualDeclarationStart() {
    IElementType next = builder.lookAhead(1);
    // A name or keyword must follow, and the builder is rolled back below, so the caller sees no
    // movement.
    if (!isIdentifierToken(next) && !JSKeywordSets.isKeyword(next)) return false;
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    // A line break ends the statement there, so "type" followed by a newline and then a name is an
    // expression rather than a declaration.
    boolean lineBreak = hasSemanticLinefeedBefore(builder);
    marker.rollbackTo();
    return !lineBreak;
  }
}
