/*
 * Turns TypeScript type syntax into PSI nodes on a shared PsiBuilder. It covers type annotations;
 * conditional, union and intersection types; function, tuple, object and mapped types; literal
 * types; type predicates; and type parameter and argument lists. parseType is the main entry. It
 * descends through parseInUnionOrIntersectionType (one level for unions, then one for
 * intersections) into parseUnionOrIntersectionComponent and parseDistinctType, which picks a
 * branch from the current token and then wraps any trailing [] or [K] suffixes. Object types loop
 * over parseTypeMember, which builds call, property, method and index signatures. Markers are
 * opened before tokens are consumed and are closed, dropped or rolled back in nesting order, and
 * ambiguous spots are settled by lookAhead or rollbackTo; a false return means an error was
 * recorded while the parse went on.
 */
package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.FunctionParser;
import com.intellij.lang.javascript.parsing.JSPsiTypeParser;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * P gives typed access to the owning ES6Parser through myJavaScriptParser, whose expression,
 * function and statement parsers do the name, parameter-list and semicolon work; several methods
 * also cast it to ES6Parser directly.
 */
public class TypeScriptPsiTypeParser<P extends ES6Parser> extends JSPsiTypeParser<P> {

  /**
   * Keywords that name built-in types rather than references: parseSingleOrPrimitiveType wraps
   * them as a one-token SINGLE_TYPE without qualified-name parsing, and isStartOfType counts them
   * as the start of a type.
   */
  private static final TokenSet NON_REFERENCE_PRIMITIVE_TYPES = TokenSet.create(
    JSTokenTypes.VOID_KEYWORD, JSTokenTypes.ANY_KEYWORD, JSTokenTypes.SYMBOL_KEYWORD, JSTokenTypes.NEVER_KEYWORD,
    JSTokenTypes.UNKNOWN_KEYWORD, JSTokenTypes.OBJECT_TYPE_KEYWORD, JSTokenTypes.MIXED_KEYWORD,
    JSTokenTypes.NULL_KEYWORD
  );

  protected TypeScriptPsiTypeParser(P parser) {
    super(parser);
  }

  @Override
  public boolean tryParseType() {
    // Only a leading colon starts an annotation, and it is consumed first; without one nothing is
    // consumed and false is returned, which is why callers test for COLON before calling this.
    if (builder.getTokenType() == JSTokenTypes.COLON) {
      builder.advanceLexer();
      return parseType();
    }
    return false;
  }

  @Override
  public boolean parseType() {
    // The marker starts before the checked type, so if an extends follows, the checked type
    // becomes the first child of CONDITIONAL_TYPE; otherwise it is dropped and leaves no node.
    PsiBuilder.Marker mark = builder.mark();
    if (!parseInUnionOrIntersectionType(true, true, true)) {
      mark.drop();
      return false;
    }

    // An extends on a new line is not taken as a conditional, so a following declaration is not
    // absorbed into the type; for "A extends B ? C : D" the union step consumes A and the rest is
    // handled below.
    if (builder.getTokenType() == JSTokenTypes.EXTENDS_KEYWORD && !hasSemanticLinefeedBefore(builder)) {
      boolean result = parseConditionalType();
      mark.done(TypeScriptElementTypes.CONDITIONAL_TYPE);
      return result;
    } else {
      mark.drop();
      return true;
    }
  }

  /**
   * Consumes extends and then the extends type, "?", the true type, ":" and the false type,
   * stopping with an error at the first missing piece while the caller still closes the node;
   * because each branch calls parseType, a false branch can hold another conditional, as in "A
   * extends B ? C : D extends E ? F : G".
   */
  private boolean parseConditionalType() {
    builder.advanceLexer();
    if (!parseType()) {
      builder.error(JSBundle.message("javascript.parser.message.expected.type.name"));
      return false;
    }
    if (builder.getTokenType() != JSTokenTypes.QUEST) {
      builder.error(JSBundle.message("javascript.parser.message.expected.question"));
      return false;
    }
    builder.advanceLexer();
    if (!parseType()) {
      builder.error(JSBundle.message("javascript.parser.message.expected.type.name"));
      return false;
    }
    if (builder.getTokenType() != JSTokenTypes.COLON) {
      builder.error(JSBundle.message("javascript.parser.message.expected.colon"));
      return false;
    }
    builder.advanceLexer();
    if (!parseType()) {
      builder.error(JSBundle.message("javascript.parser.message.expected.type.name"));
      return false;
    }
    return true;
  }

  /**
   * Called with expectedUnion true, it loops over "|"-separated parts, and each part is a
   * recursive call with expectedUnion false that loops over "&"-separated components, so "&" binds
   * tighter: "A | B & C" gives a union node over A and an intersection of B and C. A leading "|"
   * or "&" is skipped, and the loop stops at the first failed part.
   */
  protected boolean parseInUnionOrIntersectionType(final boolean expectedUnion, final boolean isTopLevel,
                                                   final boolean functionTypeAllowedByContext) {
    int typeCounter = 0;
    final PsiBuilder.Marker unionTypeMarker = builder.mark();
    boolean result;
    do {
      if (builder.getTokenType() == JSTokenTypes.OR || builder.getTokenType() == JSTokenTypes.AND) {
        builder.advanceLexer();
      }

      // Only the first component of a top-level type may be a function type, so in "A | () => B"
      // the parenthesis of the second part goes to the parenthesized-type path instead.
      typeCounter++;
      result =
        expectedUnion
        ? parseInUnionOrIntersectionType(false, isTopLevel && typeCounter == 1, functionTypeAllowedByContext)
        : parseUnionOrIntersectionComponent(isFunctionTypeAllowed(isTopLevel && typeCounter == 1, functionTypeAllowedByContext));
    } while (result && builder.getTokenType() == (expectedUnion ? JSTokenTypes.OR : JSTokenTypes.AND));

    // A single part gets no wrapper node, so a plain "string" stays a bare SINGLE_TYPE.
    if (typeCounter == 1) {
      unionTypeMarker.drop();
    }
    else {
      unionTypeMarker.done(TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE);
    }

    return result;
  }

  /**
   * Overridable hook; here a function type needs both the first-component position and permission
   * from the context.
   */
  protected boolean isFunctionTypeAllowed(final boolean isFirstComponent, final boolean allowedByContext) {
    return isFirstComponent && allowedByContext;
  }

  protected boolean parseUnionOrIntersectionComponent(boolean functionTypeAllowed) {
    IElementType type = builder.getTokenType();

    // "keyof" always becomes a type operator, while "infer" becomes an infer type only when an
    // identifier follows; otherwise it falls through and is parsed as an ordinary name.
    if (type == JSTokenTypes.KEYOF_KEYWORD) {
      return parseTypeOperator();
    } else if (type == JSTokenTypes.INFER_KEYWORD) {
      if (parseInferType()) return true;
    }

    return parseDistinctType(functionTypeAllowed, true);
  }

  /**
   * Consumes "infer" and one identifier as INFER_TYPE; rollbackTo restores the position before
   * "infer" so the caller can reread it as a type name.
   */
  private boolean parseInferType() {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();

    IElementType type = builder.getTokenType();
    if (isIdentifierToken(type)) {
      builder.advanceLexer();
      marker.done(TypeScriptElementTypes.INFER_TYPE);
      return true;
    }
    marker.rollbackTo();
    return false;
  }

  /**
   * Consumes the operator keyword and parses the operand as another component with function types
   * allowed, so "keyof keyof T" nests; the node is closed even if the operand fails.
   */
  protected boolean parseTypeOperator() {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    boolean result = parseUnionOrIntersectionComponent(true);
    marker.done(TypeScriptElementTypes.TYPE_OPERATOR_TYPE);
    return result;
  }

  /**
   * typeMarker is opened before anything is consumed so parseArrayTypeSuffix can wrap the whole
   * primary type; readonlyTypeAllowed is false only in the inner call made after "readonly", which
   * also leaves suffixes to the outer call.
   */
  protected boolean parseDistinctType(boolean functionTypeAllowed,
                                      boolean readonlyTypeAllowed) {
    final IElementType type = builder.getTokenType();
    PsiBuilder.Marker typeMarker = builder.mark();
    boolean result;
    if (type == JSTokenTypes.LPAR) {
      // "(" can start either a function type or a parenthesized type; isFunctionTypeExpected
      // settles it by lookahead without consuming tokens.
      final boolean isFunctionType = functionTypeAllowed && isFunctionTypeExpected();
      if (isFunctionType) {
        result = parseFunctionType();
      }
      else {
        // A missing ")" records an error and sets the result to false, but PARENTHESIZED_TYPE is
        // still closed so the tree keeps its shape.
        final PsiBuilder.Marker parenthesized = builder.mark();
        builder.advanceLexer();
        result = parseType();
        if (builder.getTokenType() == JSTokenTypes.RPAR) {
          builder.advanceLexer();
        }
        else {
          builder.error(JSBundle.message("javascript.parser.message.expected.rparen"));
          result = false;
        }
        parenthesized.done(TypeScriptElementTypes.PARENTHESIZED_TYPE);
      }
    }
    else if (type == JSTokenTypes.NEW_KEYWORD || type == JSTokenTypes.LT) {
      // "new (x) => T" constructor types and "<T>(x) => T" generic function types both go to
      // parseFunctionType.
      result = parseFunctionType();
    }
    else if (type == JSTokenTypes.LBRACE) {
      // "{" is a mapped type only when lookahead finds an optional sign or readonly followed by
      // "[K in"; any other brace is an object type.
      result = isStartOfMappedType() ? parseMappedType() : parseObjectType();
    }
    else if (type == JSTokenTypes.LBRACKET) {
      result = parseTupleType();
    }
    else if (type == JSTokenTypes.IMPORT_KEYWORD) {
      // For "import('m').A" the result is true and the type is wrapped as SINGLE_TYPE; errors from
      // the inner parse are recorded in the tree instead.
      result = true;
      PsiBuilder.Marker marker = builder.mark();
      parseImportTypeInner();
      marker.done(TypeScriptElementTypes.SINGLE_TYPE);
    }
    else if (type == JSTokenTypes.TYPEOF_KEYWORD) {
      // "typeof import(...)" keeps the typeof keyword inside a SINGLE_TYPE, while any other typeof
      // operand becomes a qualified name inside TYPEOF_TYPE.
      if (builder.lookAhead(1) == JSTokenTypes.IMPORT_KEYWORD) {
        final PsiBuilder.Marker marker = builder.mark();
        builder.advanceLexer();
        parseImportTypeInner();
        marker.done(TypeScriptElementTypes.SINGLE_TYPE);
      }
      else {
        final PsiBuilder.Marker marker = builder.mark();
        builder.advanceLexer();
        parseTypeOfInnerExpression();
        marker.done(TypeScriptElementTypes.TYPEOF_TYPE);
      }
      result = true;
    }
    else if (type == JSTokenTypes.THIS_KEYWORD && builder.lookAhead(1) != JSTokenTypes.IS_KEYWORD) {
      PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      marker.done(TypeScriptElementTypes.THIS_TYPE);
      result = true;
    }
    else if (type == JSTokenTypes.READONLY_KEYWORD) {
      // "readonly" is parsed on trial: it is marked as an attribute list, then a tuple like
      // "readonly [A, B]" or a type with array suffix like "readonly string[]" is tried. Anything
      // that does not complete rolls back to the keyword and reparses it as a named type.
      if (readonlyTypeAllowed) {
        final PsiBuilder.Marker attListMarker = builder.mark();
        builder.advanceLexer();
        attListMarker.done(JSElementTypes.ATTRIBUTE_LIST);

        if (builder.getTokenType() == JSTokenTypes.LBRACKET) {
          final boolean tupleParsed = doParseTupleType();
          if (tupleParsed) {
            typeMarker.done(TypeScriptElementTypes.TUPLE_TYPE);
            return true;
          }
        }
        else {
          // The inner call passes false for both flags, so it neither parses suffixes nor accepts
          // a nested readonly; the suffix is parsed here against the outer typeMarker, which then
          // spans the attribute list as well.
          final boolean parsedType = parseDistinctType(false, false);
          if (parsedType) {
            if (parseArrayTypeSuffix(typeMarker)) {
              return true;
            }
            typeMarker = attListMarker.precede();
          }
        }

        attListMarker.rollbackTo();
      }
      // Reached after a rollback or when readonly is not allowed here; the keyword is then read
      // like a type name.
      result = parseNamedOrThisType();
    }
    else if (type == JSTokenTypes.THIS_KEYWORD || NON_REFERENCE_PRIMITIVE_TYPES.contains(type) || isIdentifierToken(type)) {
      result = parseNamedOrThisType();
    }
    else if (JSTokenTypes.STRING_LITERALS.contains(type)) {
      parseSingleTokenLiteralType(TypeScriptElementTypes.STRING_LITERAL_TYPE);
      result = true;
    }
    else if (type == JSTokenTypes.NUMERIC_LITERAL ||
             (type == JSTokenTypes.MINUS && builder.lookAhead(1) == JSTokenTypes.NUMERIC_LITERAL)) {
      // "-1" becomes NUMBER_LITERAL_TYPE over PREFIX_EXPRESSION over LITERAL_EXPRESSION, and the
      // markers close innermost first; a plain "1" skips the prefix level.
      PsiBuilder.Marker literalTypeMark = builder.mark();
      PsiBuilder.Marker prefixMark = null;
      if (type == JSTokenTypes.MINUS) {
        prefixMark = builder.mark();
        builder.advanceLexer();
      }

      PsiBuilder.Marker expressionMarker = builder.mark();
      builder.advanceLexer();
      expressionMarker.done(JSStubElementTypes.LITERAL_EXPRESSION);
      if (prefixMark != null) {
        prefixMark.done(JSElementTypes.PREFIX_EXPRESSION);
      }
      literalTypeMark.done(TypeScriptElementTypes.NUMBER_LITERAL_TYPE);
      result = true;
    }
    else if (JSTokenTypes.BOOLEAN_LITERALS.contains(type)) {
      parseSingleTokenLiteralType(TypeScriptElementTypes.BOOLEAN_LITERAL_TYPE);
      result = true;
    }
    else {
      builder.error(getTypeNameExpectedMessage());
      result = false;
    }
    // With &=, an unclosed suffix bracket makes the whole result false even when the primary type
    // parsed; in the inner readonly call the marker is just dropped.
    if (readonlyTypeAllowed) {
      result &= parseArrayTypeSuffix(typeMarker);
    }
    else {
      typeMarker.drop();
    }
    return result;
  }

  /**
   * Handles the forms "x is T" and "unique symbol" before falling back to a plain or primitive
   * name.
   */
  private boolean parseNamedOrThisType() {
    final IElementType lookAhead = builder.lookAhead(1);

    boolean result;
    // "x is T" on one line becomes TYPE_PREDICATE with x as a REFERENCE_EXPRESSION; if a line
    // break comes before "is", the marker rolls back and x is read as an ordinary type, leaving
    // "is" for the next construct.
    if (lookAhead == JSTokenTypes.IS_KEYWORD) {
      final PsiBuilder.Marker marker = builder.mark();
      final PsiBuilder.Marker innerMarker = builder.mark();
      builder.advanceLexer();
      innerMarker.done(JSElementTypes.REFERENCE_EXPRESSION);

      if (!hasSemanticLinefeedBefore(builder)) {
        result = parseTypePredicate(marker);
      } else {
        marker.rollbackTo();
        result = parseSingleOrPrimitiveType();
      }
    }
    else {
      boolean isUniqueSymbol = false;
      // Checked by token text, so "unique symbol" is merged into one SINGLE_TYPE only when both
      // words match; otherwise the rollback returns to "unique" and it is parsed as a type name.
      if (isIdentifierToken(lookAhead) && "unique".equals(builder.getTokenText())) {
        final PsiBuilder.Marker mark = builder.mark();
        builder.advanceLexer();
        if (!"symbol".equals(builder.getTokenText())) {
          mark.rollbackTo();
        } else {
          builder.advanceLexer();
          mark.done(TypeScriptElementTypes.SINGLE_TYPE);
          isUniqueSymbol = true;
        }
      }
      result = isUniqueSymbol || parseSingleOrPrimitiveType();
    }

    return result;
  }

  protected boolean parseTypeOfInnerExpression() {
    // The operand of typeof is a dotted value name such as "a.b.c", parsed by the expression
    // parser.
    if (!myJavaScriptParser.getExpressionParser().parseQualifiedTypeName()) {
      builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
      return false;
    }
    return true;
  }

  private void parseImportTypeInner() {
    // Both markers start at "import": the call marker is filled by parseImportCall, then expr is
    // handed to the qualified-name parser so a trailing ".A.B" nests around the call.
    final PsiBuilder.Marker expr = builder.mark();
    final PsiBuilder.Marker call = builder.mark();
    myJavaScriptParser.getExpressionParser().parseImportCall(call);
    if (!myJavaScriptParser.getExpressionParser().parseQualifiedTypeNameRest(false, expr)) {
      builder.error(JSBundle.message("javascript.parser.message.expected.expression"));
    }
  }

  /**
   * Each "[]" closes the current marker as ARRAY_TYPE and each "[K]" closes it as
   * INDEXED_ACCESS_TYPE, then precede() opens a fresh marker at the same start, so "T[][K]" gives
   * INDEXED_ACCESS_TYPE over ARRAY_TYPE over T. The marker passed in is always consumed, so the
   * caller must not touch it afterwards. A "[" after a line break ends the suffix.
   */
  protected boolean parseArrayTypeSuffix(@NotNull PsiBuilder.Marker typeMarker) {
    boolean result = true;
    while (builder.getTokenType() == JSTokenTypes.LBRACKET && !hasSemanticLinefeedBefore(builder)) {
      builder.advanceLexer();
      // A type-start token after "[" means an indexed access; otherwise only "]" is accepted, as
      // for an array type.
      if (isStartOfType()) {
        parseType();

        if (builder.getTokenType() == JSTokenTypes.RBRACKET) {
          builder.advanceLexer();
          typeMarker.done(TypeScriptElementTypes.INDEXED_ACCESS_TYPE);
          typeMarker = typeMarker.precede();
        }
        else {
          builder.error(JSBundle.message("javascript.parser.message.expected.rbracket"));
          result = false;
          break;
        }
      }
      else {
        if (builder.getTokenType() == JSTokenTypes.RBRACKET) {
          builder.advanceLexer();
          typeMarker.done(TypeScriptElementTypes.ARRAY_TYPE);
          typeMarker = typeMarker.precede();
        }
        else {
          builder.error(JSBundle.message("javascript.parser.message.expected.rbracket"));
          result = false;
          break;
        }
      }
    }
    // The last marker made by precede() never gets a node, so dropping it leaves the already
    // closed suffix nodes intact.
    typeMarker.drop();
    return result;
  }

  /**
   * Wraps one string or boolean token as LITERAL_EXPRESSION inside the given literal-type node.
   */
  private void parseSingleTokenLiteralType(@NotNull JSStubElementType literalType) {
    PsiBuilder.Marker typeMarker = builder.mark();
    PsiBuilder.Marker expressionMarker = builder.mark();
    builder.advanceLexer();
    expressionMarker.done(JSStubElementTypes.LITERAL_EXPRESSION);
    typeMarker.done(literalType);
  }

  private boolean parseSingleOrPrimitiveType() {
    // Built-in type keywords become a one-token SINGLE_TYPE; anything else is read as a possibly
    // dotted reference name.
    if (NON_REFERENCE_PRIMITIVE_TYPES.contains(builder.getTokenType())) {
      PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      marker.done(TypeScriptElementTypes.SINGLE_TYPE);
      return true;
    }
    return parserSingleType();
  }

  protected boolean parserSingleType() {
    // SINGLE_TYPE is closed even when the qualified name fails, so a partial name stays grouped.
    PsiBuilder.Marker marker = builder.mark();
    boolean result = myJavaScriptParser.getExpressionParser().parseQualifiedTypeName();
    marker.done(TypeScriptElementTypes.SINGLE_TYPE);
    return result;
  }

  /**
   * The marker was opened by the caller before the subject name; this consumes "is", parses the
   * asserted type and closes TYPE_PREDICATE.
   */
  private boolean parseTypePredicate(PsiBuilder.Marker marker) {
    builder.advanceLexer();
    boolean result = parseType();
    marker.done(TypeScriptElementTypes.TYPE_PREDICATE);
    return result;
  }

  /**
   * Expects the current token to be "(" and looks ahead from index 0.
   */
  protected boolean isFunctionTypeExpected() {
    return isFunctionTypeExpected(0);
  }

  private boolean isFunctionTypeExpected(int i) {
    // let's make lookahead to find what is inside the parentheses
    // NOTE: here we may THINK it is function type, but in fact it is something inside arrow function
    // type about() : (() => number) : void
    // arrow => about() : ((() => number) => void
    IElementType elementTypeAfterLPar = builder.lookAhead(i + 1);
    if (elementTypeAfterLPar == null || elementTypeAfterLPar == JSTokenTypes.RPAR) return true;
    if (elementTypeAfterLPar == JSTokenTypes.DOT_DOT_DOT) return true;
    if (FunctionParser.willParseDestructuringAssignment(elementTypeAfterLPar)
        && ((ES6Parser)myJavaScriptParser).getFunctionParser().isArrowFunctionWithParentheses(true)) {
      return true;
    }
    if (elementTypeAfterLPar == JSTokenTypes.THIS_KEYWORD || isIdentifierToken(elementTypeAfterLPar)) {
      IElementType elementTypeAfterIdentifier = builder.lookAhead(i + 2);
      if (elementTypeAfterIdentifier == JSTokenTypes.COMMA ||
          elementTypeAfterIdentifier == JSTokenTypes.COLON ||
          elementTypeAfterIdentifier == JSTokenTypes.QUEST) {
        // Function type
        return true;
      }
      if (elementTypeAfterIdentifier == JSTokenTypes.RPAR) {
        IElementType elementTypeAfterRPar = builder.lookAhead(i + 3);
        if (elementTypeAfterRPar == JSTokenTypes.EQGT) { // Function type
          return true;
        }
      }
    }
    return false;
  }

  private boolean parseFunctionType() {
    // FUNCTION_TYPE spans an optional leading new, the parameter list, "=>" and the return type.
    PsiBuilder.Marker marker = builder.mark();

    if (builder.getTokenType() == JSTokenTypes.NEW_KEYWORD) {
      builder.advanceLexer();
    }

    boolean result = parseFunctionParameterList();
    result = parseFunctionReturnType(marker, result);

    return result;
  }

  protected boolean parseFunctionReturnType(PsiBuilder.Marker marker, boolean result) {
    // checkMatches consumes "=>" or records an error; the return type is tried either way and the
    // node is always closed, with both outcomes combined into the result.
    result &= checkMatches(builder, JSTokenTypes.EQGT, "javascript.parser.message.expected.eqgt");
    result &= parseType();
    marker.done(TypeScriptElementTypes.FUNCTION_TYPE);
    return result;
  }

  private boolean parseTupleType() {
    // Wraps doParseTupleType in TUPLE_TYPE, closing the node even when the elements fail.
    PsiBuilder.Marker marker = builder.mark();
    boolean result = doParseTupleType();
    marker.done(TypeScriptElementTypes.TUPLE_TYPE);
    return result;
  }

  /**
   * Expects "[". Elements are separated by commas; stray or leading commas get an error and are
   * skipped, "...T" becomes SPREAD_TYPE, and "T?" consumes the question mark. With the default
   * hook, "[A,]" fails because the comma is consumed and parseType then meets "]". A closing "]"
   * is required in every case.
   */
  private boolean doParseTupleType() {
    boolean result = true;
    assert builder.getTokenType() == JSTokenTypes.LBRACKET;
    builder.advanceLexer();

    boolean commaExpected = false;
    while (builder.getTokenType() != JSTokenTypes.RBRACKET && !builder.eof()) {
      if (commaExpected &&
          !checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.tuple.comma.or.rbracket")) {
        result = false;
        break;
      }

      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.error(getTypeNameExpectedMessage());
        while (builder.getTokenType() == JSTokenTypes.COMMA) {
          builder.advanceLexer();
        }
      }
      // Only a subclass that allows a trailing comma stops here; otherwise "]" goes on to
      // parseType and fails.
      if (builder.getTokenType() == JSTokenTypes.RBRACKET && allowLastCommaInTupleType()) break;

      PsiBuilder.Marker mark = null;
      if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
        mark = builder.mark();
        builder.advanceLexer();
      }

      if (parseType()) {
        if (mark != null) {
          mark.done(TypeScriptElementTypes.SPREAD_TYPE);
        }
        else if (builder.getTokenType() == JSTokenTypes.QUEST) {
          builder.advanceLexer();
        }
        commaExpected = true;
      }
      else {
        result = false;
        if (mark != null) mark.drop();
        break;
      }
    }
    if (!checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")) {
      result = false;
    }
    return result;
  }

  /**
   * Hook for the tuple trailing comma; false here, so "[A,]" is reported through the failed
   * element parse.
   */
  protected boolean allowLastCommaInTupleType() {
    return false;
  }

  public boolean parseObjectType() {
    // Public entry used when "{" is not guaranteed; a missing brace is reported and nothing is
    // consumed.
    if (builder.getTokenType() != JSTokenTypes.LBRACE) {
      builder.error(JSBundle.message("javascript.parser.message.expected.lbrace"));
      return false;
    }
    return parseObjectType(JSTokenTypes.RBRACE, "javascript.parser.message.missing.rbrace");
  }

  public boolean parseMappedType() {
    // MAPPED_TYPE is always closed, even when the inner parse stops early.
    PsiBuilder.Marker mark = builder.mark();
    final boolean result = parseMappedTypeNoMarker();
    mark.done(TypeScriptElementTypes.MAPPED_TYPE);
    return result;
  }

  /**
   * Looks past "{" for an optional "+" or "-", an optional readonly, and then "[", an identifier
   * and "in". For "{ -readonly [K in T]: X }", "-" moves the check to index 2, readonly moves it
   * to 3, then "[" at 3, K at 4 and in at 5 give true.
   */
  protected boolean isStartOfMappedType() {
    int startCheckIndex = 1;
    IElementType type = builder.lookAhead(1);
    if (type == JSTokenTypes.PLUS || type == JSTokenTypes.MINUS) {
      type = builder.lookAhead(2);
      startCheckIndex++;
    }

    if (type == JSTokenTypes.READONLY_KEYWORD) {
      startCheckIndex++;
    }
    type = builder.lookAhead(startCheckIndex);
    if (type == null) return false;
    if (type != JSTokenTypes.LBRACKET) return false;
    type = builder.lookAhead(startCheckIndex + 1);
    if (!isIdentifierToken(type)) return false;
    return builder.lookAhead(startCheckIndex + 2) == JSTokenTypes.IN_KEYWORD;
  }

  /**
   * A "+" or "-" before the bracket must be followed by readonly, and one after "]" must be
   * followed by "?"; without a sign, both keywords are optional. The value type after ":" is
   * optional, then a separator is checked before the closing "}".
   */
  protected boolean parseMappedTypeNoMarker() {

    if (!checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) return false;
    IElementType type = builder.getTokenType();
    boolean mustHaveReadonly = false;
    if (type == JSTokenTypes.PLUS || type == JSTokenTypes.MINUS) {
      builder.advanceLexer();
      mustHaveReadonly = true;
    }

    if (!mustHaveReadonly && builder.getTokenType() == JSTokenTypes.READONLY_KEYWORD) {
      builder.advanceLexer();
    }

    if (mustHaveReadonly && !checkMatches(builder, JSTokenTypes.READONLY_KEYWORD, "javascript.parser.message.expected.readonly")) {
      return false;
    }

    if (!checkMatches(builder, JSTokenTypes.LBRACKET, "javascript.parser.message.expected.lbracket")) return false;
    if (!parseMappedTypeParameter()) {
      return false;
    }
    if (!checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")) return false;
    boolean mustHaveQuestion = false;
    type = builder.getTokenType();
    if (type == JSTokenTypes.PLUS || type == JSTokenTypes.MINUS) {
      builder.advanceLexer();
      mustHaveQuestion = true;
    }

    if (!mustHaveQuestion && builder.getTokenType() == JSTokenTypes.QUEST) {
      builder.advanceLexer();
    }

    if (mustHaveQuestion && !checkMatches(builder, JSTokenTypes.QUEST, "javascript.parser.message.expected.question")) {
      return false;
    }
    tryParseType();
    myJavaScriptParser.getStatementParser().forceCheckForSemicolon();
    return checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
  }

  protected boolean parseMappedTypeParameter() {
    // "K in T" becomes MAPPED_TYPE_PARAMETER; when the name or "in" is missing, the marker is
    // dropped so no empty node is left.
    PsiBuilder.Marker parameter = builder.mark();
    IElementType id = builder.getTokenType();
    if (!isIdentifierToken(id)) {
      parameter.drop();
      return false;
    }
    builder.advanceLexer();
    if (!checkMatches(builder, JSTokenTypes.IN_KEYWORD, "javascript.parser.message.expected.in")) {
      parameter.drop();
      return false;
    }
    boolean result = parseType();
    parameter.done(TypeScriptElementTypes.MAPPED_TYPE_PARAMETER);
    return result;
  }

  /**
   * assume the 'current' position is on the open brace
   */
  protected final boolean parseObjectType(@NotNull IElementType rBraceType,
                                          @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String missingRBraceMessageKey) {
    // The closing token and message are parameters so subclasses can reuse the member loop. At end
    // of input, the missing-brace error is recorded and OBJECT_TYPE is still closed; otherwise the
    // closing token is consumed.
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();

    boolean result = true;
    while (builder.getTokenType() != rBraceType) {
      if (builder.eof()) {
        builder.error(JSBundle.message(missingRBraceMessageKey));
        marker.done(TypeScriptElementTypes.OBJECT_TYPE);
        return false;
      }
      result &= parseTypeMember();
    }
    builder.advanceLexer();
    marker.done(TypeScriptElementTypes.OBJECT_TYPE);
    return result;
  }

  /**
   * readonly counts as a member modifier only when it is followed on the same line by something
   * other than , ; ? : ( or end of input, so "readonly: string" and "readonly?: x" treat it as the
   * property name.
   */
  protected static final Predicate<PsiBuilder> AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE = builder -> {
    final IElementType type = builder.getTokenType();
    return type != null &&
           type != JSTokenTypes.COMMA &&
           type != JSTokenTypes.SEMICOLON &&
           type != JSTokenTypes.QUEST &&
           type != JSTokenTypes.COLON &&
           type != JSTokenTypes.LPAR &&
           !hasSemanticLinefeedBefore(builder);
  };

  /**
   * Only readonly is accepted as a modifier on type members.
   */
  private static final JSModifiersStructure TYPE_MEMBER_MODIFIERS = new JSModifiersStructureLeaf(JSTokenTypes.READONLY_KEYWORD);

  protected boolean parseTypeMember() {
    // The member marker is opened before the modifiers so they end up inside the member's node.
    PsiBuilder.Marker typeMember = builder.mark();

    ((ES6Parser)myJavaScriptParser).parseModifiers(
      TYPE_MEMBER_MODIFIERS, true, AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE
    );

    return parseTypeMember(typeMember);
  }

  protected final boolean parseTypeMember(@NotNull PsiBuilder.Marker typeMember) {
    boolean result;
    final IElementType firstToken = builder.getTokenType();
    // "(" or "<", optionally after new, starts a call or construct signature, both stored as
    // CALL_SIGNATURE.
    if (isFunctionHeaderStart(firstToken) ||
        (firstToken == JSTokenTypes.NEW_KEYWORD && isFunctionHeaderStart(builder.lookAhead(1)))) {
      result = parseFunctionHeaderNoMarker(typeMember, JSStubElementTypes.CALL_SIGNATURE);
    }
    else if (JSKeywordSets.PROPERTY_NAMES.contains(firstToken)) {
      myJavaScriptParser.getExpressionParser().advancePropertyName(firstToken);
      result = parseInterfaceSimplePropertyOrFunction(typeMember);
    }
    else if (firstToken == JSTokenTypes.LBRACKET) {
      if (isIndexSignatureProperty()) {
        result = parseIndexSignatureNoMarker(typeMember, false);
      }
      else {
        myJavaScriptParser.getExpressionParser().parsePropertyName();
        result = parseInterfaceSimplePropertyOrFunction(typeMember);
      }
    }
    else {
      // An unknown token is consumed after the error so the member loop in parseObjectType keeps
      // moving, and the marker is dropped because no member was built.
      builder.error(JSBundle.message("javascript.parser.message.expected.type.member"));
      builder.advanceLexer();
      typeMember.drop();
      result = false;
    }
    // Runs after every branch, so each member must end with a semicolon, a comma, a line break or
    // whatever the statement parser accepts.
    forceCheckForSemicolonOrComma();
    return result;
  }

  /**
   * Hook; "(" or "<" begins a parameter or type-parameter list.
   */
  protected boolean isFunctionHeaderStart(final IElementType token) {
    return token == JSTokenTypes.LPAR || token == JSTokenTypes.LT;
  }

  protected void forceCheckForSemicolonOrComma() {
    // An error is recorded only when the statement parser accepts no semicolon, no comma is
    // consumed and no line break precedes the token, as in "{a: string b: number}" at b.
    final boolean checkForSemicolon = myJavaScriptParser.getStatementParser().checkForSemicolon();
    if (!checkForSemicolon) {
      final boolean checkForComma = checkForComma();
      if (!checkForComma && !hasSemanticLinefeedBefore(builder)) {
        builder.error(JSBundle.message("javascript.parser.message.expected.newline.or.semicolon"));
      }
    }
  }

  /**
   * Consumes a comma when one is present.
   */
  private boolean checkForComma() {
    IElementType tokenType = builder.getTokenType();
    if (tokenType == JSTokenTypes.COMMA) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  /**
   * Called after the member name: an optional "?" is consumed, then "(" or "<" makes a method
   * signature, otherwise a property signature whose type is parsed only when ":" follows, so "a?;"
   * is a valid untyped property. The edge binders attach a preceding doc comment to the member.
   */
  public boolean parseInterfaceSimplePropertyOrFunction(final PsiBuilder.Marker typeMember) {
    if (builder.getTokenType() == JSTokenTypes.QUEST) {
      builder.advanceLexer();
    }

    boolean result;
    if (isFunctionHeaderStart(builder.getTokenType())) {
      result = parseFunctionHeaderNoMarker(typeMember, getFunctionSignatureElementType());
    }
    else {
      result = (builder.getTokenType() != JSTokenTypes.COLON || tryParseType());
      typeMember.done(TypeScriptElementTypes.PROPERTY_SIGNATURE);
      typeMember.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
    }
    return result;
  }

  /**
   * Hook for the element type of method signatures.
   */
  @NotNull
  protected IElementType getFunctionSignatureElementType() {
    return JSStubElementTypes.FUNCTION_SIGNATURE;
  }

  public boolean isIndexSignatureProperty() {
    // Recognizes only the exact shape "[ identifier :" without consuming tokens.
    final IElementType firstToken = builder.getTokenType();
    if (firstToken != JSTokenTypes.LBRACKET) {
      return false;
    }

    final IElementType secondToken = builder.lookAhead(1);
    if (!isIdentifierToken(secondToken)) {
      return false;
    }

    final IElementType thirdToken = builder.lookAhead(2);
    return thirdToken == JSTokenTypes.COLON;
  }

  /**
   * After an optional new, the assert requires "(" or "<". The return type annotation is optional,
   * and the node takes the given element type plus a doc-comment binder.
   */
  private boolean parseFunctionHeaderNoMarker(PsiBuilder.Marker marker, final IElementType elementType) {
    if (builder.getTokenType() == JSTokenTypes.NEW_KEYWORD) {
      builder.advanceLexer();
    }
    assert isFunctionHeaderStart(builder.getTokenType());
    boolean result = parseFunctionParameterList();
    result &= (builder.getTokenType() != JSTokenTypes.COLON || tryParseType());
    marker.done(elementType);
    marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
    return result;
  }

  /**
   * Delegates to the function parser; the flag is passed as false.
   */
  protected boolean parseFunctionParameterList() {
    return myJavaScriptParser.getFunctionParser().parseParameterList(false);
  }

  /**
   * assume the 'current' position is on the open bracket
   */
  public boolean parseIndexSignatureNoMarker(final PsiBuilder.Marker marker, final boolean checkSemicolon) {
    return parseIndexSignatureNoMarker(marker, builder, (ES6Parser)myJavaScriptParser, checkSemicolon, true);
  }

  /**
   * Static so other parsers can reuse it with their own builder and parser. For "[key: string]:
   * T", the name and ":" are consumed, string is the index type, "]" is required, and ": T" is the
   * optional element type. Without a colon after the first token, as in "[string]", only the index
   * type is parsed. A missing name, colon or "]" drops the marker and returns false without
   * INDEX_SIGNATURE.
   */
  public static boolean parseIndexSignatureNoMarker(final PsiBuilder.Marker marker, PsiBuilder builder, ES6Parser parser,
                                                    final boolean checkSemicolon, final boolean requireVarName) {
    // [a: T]: U;

    assert builder.getTokenType() == JSTokenTypes.LBRACKET;
    builder.advanceLexer();
    final boolean isVarWithType = builder.lookAhead(1) == JSTokenTypes.COLON;
    if (isVarWithType) {
      if (requireVarName && !parser.isIdentifierToken(builder.getTokenType())) {
        builder.error(JSBundle.message("javascript.parser.message.expected.name"));
        marker.drop();
        return false;
      }
      builder.advanceLexer();
      if (builder.getTokenType() != JSTokenTypes.COLON) {
        builder.error(JSBundle.message("javascript.parser.message.expected.colon"));
        marker.drop();
        return false;
      }
      builder.advanceLexer();
    }
    boolean result = parser.getTypeParser().parseType(); // Index type
    if (builder.getTokenType() != JSTokenTypes.RBRACKET) {
      builder.error(JSBundle.message("javascript.parser.message.expected.rbracket"));
      marker.drop();
      return false;
    }
    builder.advanceLexer();

    result &= (builder.getTokenType() != JSTokenTypes.COLON || parser.getTypeParser().tryParseType()); // element type
    if (checkSemicolon) parser.getStatementParser().forceCheckForSemicolon();
    marker.done(TypeScriptElementTypes.INDEX_SIGNATURE);
    marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
    return result;

  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  protected boolean isStartOfType() {
    final IElementType type = builder.getTokenType();
    return isStartOfType(type, 0);
  }

  /**
   * startIndex is the lookahead offset of type, so nested checks stay relative to the real builder
   * position. "-" counts only before a number. "(" counts when the function-type lookahead says
   * so, when it is "()", or when the token after it starts a type, so "((string" recurses twice
   * before reaching the identifier.
   */
  protected boolean isStartOfType(IElementType type, int startIndex) {
    if (type == null) return false;
    if (NON_REFERENCE_PRIMITIVE_TYPES.contains(type) ||
        JSKeywordSets.PRIMITIVE_TYPES.contains(type) ||
        JSTokenTypes.THIS_KEYWORD == type ||
        JSTokenTypes.TYPEOF_KEYWORD == type ||
        JSTokenTypes.NEW_KEYWORD == type ||
        JSTokenTypes.STRING_LITERAL == type ||
        JSTokenTypes.NUMERIC_LITERAL == type ||
        JSTokenTypes.TRUE_KEYWORD == type ||
        JSTokenTypes.FALSE_KEYWORD == type ||
        JSTokenTypes.LBRACE == type ||
        JSTokenTypes.LBRACKET == type ||
        JSTokenTypes.LT == type) {
      return true;
    }
    if (JSTokenTypes.MINUS == type && builder.lookAhead(startIndex + 1) == JSTokenTypes.NUMERIC_LITERAL) return true;
    if (type == JSTokenTypes.LPAR) {
      if (isFunctionTypeExpected(startIndex)) return true;
      IElementType t = builder.lookAhead(startIndex + 1);
      if (t == JSTokenTypes.RPAR) return true;
      return isStartOfType(t, startIndex + 1);
    }
    if (isIdentifierToken(type)) return true;

    return false;
  }

  @Override
  public boolean tryParseTypeParameterList() {
    // With no "<", nothing is consumed and true is returned. "<T, U extends X = Y>" is parsed item
    // by item; a missing comma drops the list marker and returns false, a comma before ">" is
    // accepted, and a failed parameter skips one token so the loop advances. The final advance
    // consumes ">".
    boolean result = true;
    if (builder.getTokenType() == JSTokenTypes.LT) {
      PsiBuilder.Marker typeParameterList = builder.mark();
      builder.advanceLexer();

      boolean first = true;
      while (builder.getTokenType() != JSTokenTypes.GT && !builder.eof()) {
        if (!first && !checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma")) {
          typeParameterList.drop();
          return false;
        }
        if (!first && builder.getTokenType() == JSTokenTypes.GT) break;
        boolean typeParameterParsed = parseTypeParameter();
        result &= typeParameterParsed;
        if (!typeParameterParsed) builder.advanceLexer();

        first = false;
      }
      builder.advanceLexer();

      typeParameterList.done(TypeScriptElementTypes.TYPE_PARAMETER_LIST);
    }
    return result;
  }

  /**
   * Returns false only when the name is missing; constraint and default failures are recorded
   * inside their own wrapper nodes, and the result stays true.
   */
  protected boolean parseTypeParameter() {
    if (!isIdentifierToken(builder.getTokenType())) {
      builder.error(JSBundle.message("javascript.parser.message.expected.identifier"));
      return false;
    }
    PsiBuilder.Marker typeParameter = builder.mark();
    builder.advanceLexer();

    if (builder.getTokenType() == JSTokenTypes.EXTENDS_KEYWORD) {
      builder.advanceLexer();

      PsiBuilder.Marker constraint = builder.mark();
      parseType();
      constraint.done(TypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT);
    }
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();

      PsiBuilder.Marker defaultType = builder.mark();
      parseType();
      defaultType.done(TypeScriptElementTypes.TYPE_PARAMETER_DEFAULT);
    }

    typeParameter.done(TypeScriptElementTypes.TYPE_PARAMETER);
    return true;
  }

  /**
   * Tried speculatively for "f<T>(x)" or "f<T>`...`": the list is kept only when a call
   * parenthesis or template quote follows, otherwise it rolls back so "a < b" can be reparsed as a
   * comparison.
   */
  public boolean parseOptionalTypeArgumentList() {
    if (builder.getTokenType() == JSTokenTypes.LT) {
      final PsiBuilder.Marker marker = builder.mark();
      if (myJavaScriptParser.getTypeParser().tryParseTypeArgumentList(true)) {
        final IElementType tokenType = builder.getTokenType();
        if (isAcceptableTokenTypeAfterTypeArguments(tokenType)) {
          marker.drop();
          return true;
        }
      }
      marker.rollbackTo();
    }
    return false;
  }

  /**
   * Hook listing the tokens that confirm a preceding "<...>" was a type argument list.
   */
  protected boolean isAcceptableTokenTypeAfterTypeArguments(final IElementType tokenType) {
    return tokenType == JSTokenTypes.LPAR ||
           tokenType == JSTokenTypes.BACKQUOTE;
  }

  @Override
  public boolean tryParseTypeArgumentList(boolean revert, boolean allowNewLine) {
    // With no suitable "<", true is returned and nothing is consumed. When revert is true, any
    // failure rolls back the whole list so no tokens are consumed; otherwise the marker is
    // dropped, consumed tokens stay and the false result is kept. When allowNewLine is false, a
    // "<" after a line break is not taken as type arguments.
    boolean result = true;
    if (builder.getTokenType() == JSTokenTypes.LT &&
        (allowNewLine || !hasSemanticLinefeedBefore(builder))
    ) {
      PsiBuilder.Marker typeArgumentList = builder.mark();

      builder.advanceLexer();

      boolean first = true;
      while (builder.getTokenType() != JSTokenTypes.GT && !builder.eof()) {
        if (!first) {
          if (!checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma")) {
            if (revert) {
              typeArgumentList.rollbackTo();
            }
            else {
              typeArgumentList.drop();
            }
            return false;
          }
          if (builder.getTokenType() == JSTokenTypes.GT) break;
        }
        result &= parseTypeInGenericArgument();

        if (!result && revert) {
          typeArgumentList.rollbackTo();
          return false;
        }
        first = false;
      }
      builder.advanceLexer();

      typeArgumentList.done(TypeScriptElementTypes.TYPE_ARGUMENT_LIST);
    }
    return result;
  }

  /**
   * "T = X" is wrapped as NAMED_GENERIC_ARGUMENT_TYPE after skipping the name and "="; the type is
   * parsed through getTypeParser() so a subclass's parseType applies.
   */
  public boolean parseTypeInGenericArgument() {
    PsiBuilder.Marker outer = null;
    if (isIdentifierToken(builder.getTokenType()) && builder.lookAhead(1) == JSTokenTypes.EQ) {
      outer = builder.mark();
      builder.advanceLexer();
      builder.advanceLexer();
    }
    boolean result = myJavaScriptParser.getTypeParser().parseType();
    if (outer != null) outer.done(TypeScriptElementTypes.NAMED_GENERIC_ARGUMENT_TYPE);
    return result;
  }

  @Override
  public boolean parseTypeAliasType() {
    // Expects "=" after the alias name; without it, an error is recorded and nothing is consumed.
    if (builder.getTokenType() != JSTokenTypes.EQ) {
      builder.error(JSBundle.message("javascript.parser.message.expected.equal"));
      return false;
    }
    builder.advanceLexer();
    return parseType();
  }

  @Override
  @NotNull
  protected String getTypeNameExpectedMessage() {
    return JSBundle.message("javascript.parser.message.expected.typename");
  }
}
