package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.ecmascript6.parsing.ES6StatementParser;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The declarations of TypeScript: interfaces, type aliases, enums, namespaces and modules, ambient
 * declarations ("declare"), abstract classes, "import x = require(...)", "export =", and the
 * modifiers and index signatures of class members.
 */
public class TypeScriptStatementParser extends ES6StatementParser<TypeScriptParser> {
  /**
   * These are consumed as class-member modifiers in any order; which one is allowed where is
   * checked by TypeScriptModifiersUtil.
   */
  private static final JSModifiersStructure CLASS_MEMBER_MODIFIERS =
    new JSModifiersStructureLeaf(JSTokenTypes.PUBLIC_KEYWORD, JSTokenTypes.PRIVATE_KEYWORD, JSTokenTypes.PROTECTED_KEYWORD,
                                 JSTokenTypes.STATIC_KEYWORD, JSTokenTypes.READONLY_KEYWORD, JSTokenTypes.ABSTRACT_KEYWORD,
                                 JSTokenTypes.DECLARE_KEYWORD, JSTokenTypes.OVERRIDE_KEYWORD);

  public TypeScriptStatementParser(@NotNull TypeScriptParser parser) {
    super(parser);
  }

  @Override
  protected boolean parseDialectSpecificSourceElements() {
    IElementType type = builder.getTokenType();
    IElementType next = builder.lookAhead(1);
    // "declare" and "abstract" act as modifiers only when isContextualDeclarationStart agrees. The
    // declaration marker opens before the list marker so the ATTRIBUTE_LIST node ends up inside
    // the declaration.
    if ((type == JSTokenTypes.DECLARE_KEYWORD || type == JSTokenTypes.ABSTRACT_KEYWORD) && isContextualDeclarationStart()) {
      PsiBuilder.Marker declaration = builder.mark();
      PsiBuilder.Marker list = builder.mark();
      parseDeclarationModifiers();
      list.done(JSStubElementTypes.ATTRIBUTE_LIST);
      parseDeclarationAfterModifiers(declaration);
      return true;
    }
    if (isTypeScriptDeclarationStart()) {
      // No modifiers here, so no attribute list is made.
      parseDeclarationAfterModifiers(builder.mark());
      return true;
    }
    // Needs an identifier and then "=" after "import"; any other import goes to the ES6 parser.
    if (type == JSTokenTypes.IMPORT_KEYWORD && isIdentifierToken(next) && builder.lookAhead(2) == JSTokenTypes.EQ) {
      parseImportEquals(builder.mark());
      return true;
    }
    // Consumes "export" and "=", then one expression and a required semicolon.
    if (type == JSTokenTypes.EXPORT_KEYWORD && next == JSTokenTypes.EQ) {
      PsiBuilder.Marker assignment = builder.mark();
      builder.advanceLexer();
      builder.advanceLexer();
      myJavaScriptParser.getExpressionParser().parseExpression();
      forceCheckForSemicolon();
      assignment.done(TypeScriptElementTypes.EXPORT_ASSIGNMENT);
      return true;
    }
    // "export as namespace Name;": a missing "namespace" or name is reported and parsing goes on
    // to the semicolon.
    if (type == JSTokenTypes.EXPORT_KEYWORD && next == JSTokenTypes.AS_KEYWORD) {
      PsiBuilder.Marker declaration = builder.mark();
      builder.advanceLexer();
      builder.advanceLexer();
      checkMatches(builder, JSTokenTypes.NAMESPACE_KEYWORD, "javascript.parser.message.expected.namespace");
      if (isIdentifierToken(builder.getTokenType())) builder.advanceLexer();
      else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
      forceCheckForSemicolon();
      declaration.done(TypeScriptElementTypes.GLOBAL_MODULE_EXPORT_DECLARATION);
      return true;
    }
    return super.parseDialectSpecificSourceElements();
  }

  private boolean isTypeScriptDeclarationStart() {
    IElementType type = builder.getTokenType();
    IElementType next = builder.lookAhead(1);
    // "enum" and "const enum" always start a declaration, with no contextual check; a plain
    // "const" falls through.
    if (type == JSTokenTypes.ENUM_KEYWORD || type == JSTokenTypes.CONST_KEYWORD && next == JSTokenTypes.ENUM_KEYWORD) return true;
    if (type == JSTokenTypes.INTERFACE_KEYWORD || type == JSTokenTypes.NAMESPACE_KEYWORD) return isContextualDeclarationStart();
    // "type" declares an alias only when the token after a one-token name is "=" or "<".
    if (type == JSTokenTypes.TYPE_KEYWORD) {
      IElementType afterName = builder.lookAhead(2);
      return isContextualDeclarationStart() && (afterName == JSTokenTypes.EQ || afterName == JSTokenTypes.LT);
    }
    if (type == JSTokenTypes.MODULE_KEYWORD) {
      // "&&" binds tighter: a quoted module name needs no contextual check, an identifier does.
      return JSTokenTypes.STRING_LITERALS.contains(next) || isIdentifierToken(next) && isContextualDeclarationStart();
    }
    return false;
  }

  @Override
  protected boolean isDialectDefaultDeclarationStart(IElementType type) {
    return type == JSTokenTypes.INTERFACE_KEYWORD || type == JSTokenTypes.ABSTRACT_KEYWORD;
  }

  @Override
  protected void parseDeclarationModifiers() {
    // Loops so "declare abstract" and repeats are consumed together; each keyword must pass the
    // contextual check.
    while ((builder.getTokenType() == JSTokenTypes.DECLARE_KEYWORD || builder.getTokenType() == JSTokenTypes.ABSTRACT_KEYWORD) &&
           isContextualDeclarationStart()) {
      builder.advanceLexer();
    }
  }

  @Override
  protected void parseDeclarationAfterModifiers(@NotNull PsiBuilder.Marker declaration) {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.INTERFACE_KEYWORD) {
      parseInterfaceDeclaration(declaration);
    }
    else if (type == JSTokenTypes.TYPE_KEYWORD) {
      parseTypeAliasDeclaration(declaration);
    }
    else if (type == JSTokenTypes.ENUM_KEYWORD || type == JSTokenTypes.CONST_KEYWORD && builder.lookAhead(1) == JSTokenTypes.ENUM_KEYWORD) {
      parseEnum(declaration);
    }
    else if (type == JSTokenTypes.NAMESPACE_KEYWORD || type == JSTokenTypes.MODULE_KEYWORD || type == JSTokenTypes.GLOBAL_KEYWORD) {
      parseModule(declaration);
    }
    else if (type == JSTokenTypes.IMPORT_KEYWORD) {
      parseImportEquals(declaration);
    }
    else {
      super.parseDeclarationAfterModifiers(declaration);
    }
  }

  /** "[const] enum Name { A, B = 1 }". */
  private void parseEnum(PsiBuilder.Marker declaration) {
    // The optional "const", then the "enum" keyword.
    if (builder.getTokenType() == JSTokenTypes.CONST_KEYWORD) builder.advanceLexer();
    builder.advanceLexer();
    if (isIdentifierToken(builder.getTokenType())) builder.advanceLexer();
    else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
    if (checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      // Stops at "}" or end of file; an error breaks out and leaves the rest to the closing-brace
      // check.
      while (builder.getTokenType() != JSTokenTypes.RBRACE && !builder.eof()) {
        if (!myJavaScriptParser.getExpressionParser().isPropertyNameStart(builder.getTokenType())) {
          builder.error(JSBundle.message("javascript.parser.message.expected.name"));
          break;
        }
        PsiBuilder.Marker field = builder.mark();
        myJavaScriptParser.getExpressionParser().parsePropertyName();
        if (builder.getTokenType() == JSTokenTypes.EQ) {
          builder.advanceLexer();
          myJavaScriptParser.getExpressionParser().parseAssignmentExpressionChecked();
        }
        field.done(JSStubElementTypes.TYPESCRIPT_ENUM_FIELD);
        // A doc comment in front of a member is bound into its field node.
        field.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
        // A comma right before "}" is allowed.
        if (builder.getTokenType() == JSTokenTypes.COMMA) {
          builder.advanceLexer();
        }
        else if (builder.getTokenType() != JSTokenTypes.RBRACE) {
          builder.error(JSBundle.message("javascript.parser.message.expected.comma.or.rbrace"));
          break;
        }
      }
      checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
    }
    // Closed even when "{" is missing, so partial input still forms an enum node.
    declaration.done(JSStubElementTypes.TYPESCRIPT_ENUM);
    declaration.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  /** "namespace A.B { ... }", "module "name" { ... }" (or without a body), "global { ... }". */
  private void parseModule(PsiBuilder.Marker declaration) {
    boolean global = builder.getTokenType() == JSTokenTypes.GLOBAL_KEYWORD;
    // Consumes "namespace", "module" or "global"; "global" takes no name.
    builder.advanceLexer();
    if (!global) {
      // A quoted name is one token; only identifiers may be dotted, and a missing name after a dot
      // is reported while the loop goes on.
      if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
        builder.advanceLexer();
      }
      else if (isIdentifierToken(builder.getTokenType())) {
        builder.advanceLexer();
        while (builder.getTokenType() == JSTokenTypes.DOT) {
          builder.advanceLexer();
          if (isIdentifierToken(builder.getTokenType())) builder.advanceLexer();
          else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
        }
      }
      else {
        builder.error(JSBundle.message("javascript.parser.message.expected.name"));
      }
    }
    // Without a body, as in a module declared with only a quoted name, a semicolon is required.
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      builder.advanceLexer();
      while (builder.getTokenType() != JSTokenTypes.RBRACE && !builder.eof()) {
        parseSourceElement();
      }
      checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.missing.rbrace");
    }
    else {
      forceCheckForSemicolon();
    }
    declaration.done(JSStubElementTypes.TYPESCRIPT_MODULE);
    declaration.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  /** "import a = require("module");" or "import a = B.C;". */
  private void parseImportEquals(PsiBuilder.Marker declaration) {
    // The "import" keyword.
    builder.advanceLexer();
    if (isIdentifierToken(builder.getTokenType())) builder.advanceLexer();
    else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
    if (checkMatches(builder, JSTokenTypes.EQ, "javascript.parser.message.expected.equal")) {
      if (builder.getTokenType() == JSTokenTypes.REQUIRE_KEYWORD && builder.lookAhead(1) == JSTokenTypes.LPAR) {
        PsiBuilder.Marker reference = builder.mark();
        builder.advanceLexer();
        builder.advanceLexer();
        if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) builder.advanceLexer();
        else builder.error(JSBundle.message("javascript.parser.message.expected.string.literal"));
        checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
        // The "require(...)" part becomes its own node inside the import statement.
        reference.done(TypeScriptElementTypes.EXTERNAL_MODULE_REFERENCE);
      }
      else {
        parseEntityName();
      }
    }
    // The semicolon is checked whether or not "=" matched.
    forceCheckForSemicolon();
    declaration.done(TypeScriptElementTypes.IMPORT_STATEMENT);
  }

  /** "a.b.c" of "import x = a.b.c": each part an entity name around the one before it (its qualifier). */
  private void parseEntityName() {
    if (!isIdentifierToken(builder.getTokenType())) {
      builder.error(JSBundle.message("javascript.parser.message.expected.typename"));
      return;
    }
    PsiBuilder.Marker name = builder.mark();
    builder.advanceLexer();
    name.done(TypeScriptElementTypes.ENTITY_NAME);
    while (builder.getTokenType() == JSTokenTypes.DOT) {
      // precede wraps the name so far, so "a.b.c" nests as ((a).b).c, the leftmost part innermost.
      name = name.precede();
      builder.advanceLexer();
      if (isIdentifierToken(builder.getTokenType())) builder.advanceLexer();
      else builder.error(JSBundle.message("javascript.parser.message.expected.name"));
      name.done(TypeScriptElementTypes.ENTITY_NAME);
    }
  }

  @NotNull
  @Override
  protected JSModifiersStructure getClassMemberModifiers() {
    return CLASS_MEMBER_MODIFIERS;
  }

  @Override
  protected boolean parseDialectSpecificClassMember(@NotNull PsiBuilder.Marker member) {
    if (myJavaScriptParser.getTypeParser().isIndexSignatureProperty()) {
      myJavaScriptParser.getTypeParser().parseIndexSignatureNoMarker(member, true);
      return true;
    }
    return false;
  }

  @Override
  protected void parseReferenceListMemberTypeArguments() {
    // Type arguments of an extends or implements entry, as in "extends Base<T>".
    if (builder.getTokenType() == JSTokenTypes.LT) myJavaScriptParser.getTypeParser().tryParseTypeArgumentList(false, false);
  }

  @NotNull
  @Override
  protected IElementType getClassElementType() {
    return JSStubElementTypes.TYPESCRIPT_CLASS;
  }

  @NotNull
  @Override
  protected IElementType getClassExpressionElementType() {
    return JSStubElementTypes.TYPESCRIPT_CLASS_EXPRESSION;
  }

  @NotNull
  @Override
  protected IElementType getClassMethodElementType() {
    return JSStubElementTypes.TYPESCRIPT_FUNCTION;
  }

  @NotNull
  @Override
  protected IElementType getFieldElementType() {
    return JSStubElementTypes.TYPESCRIPT_FIELD;
  }

  @NotNull
  @Override
  protected IElementType getVariableElementType() {
    return JSStubElementTypes.TYPESCRIPT_VARIABLE;
  }

  @NotNull
  @Override
  protected IElementType getExtendsListElementType() {
    return JSStubElementTypes.ES6_EXTENDS_LIST;
  }
}
