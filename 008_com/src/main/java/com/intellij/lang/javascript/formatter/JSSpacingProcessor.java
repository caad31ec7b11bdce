package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.Nullable;

/**
 * The spacing between two adjacent children of a JavaScript node: the visitor method of the parent's kind decides it from the
 * dialect's common and JavaScript settings; null (the result where no rule applies) keeps the white space there as it is.
 */
public class JSSpacingProcessor {
  private static final TokenSet STATEMENT_PARENTS = TokenSet.create(JSElementTypes.BLOCK_STATEMENT, JSElementTypes.CASE_CLAUSE);
  private static final TokenSet CLASS_METHODS = TokenSet.orSet(JSElementTypes.FUNCTIONS, TokenSet.create(JSStubElementTypes.FUNCTION_DECLARATION));
  private static final TokenSet CLASS_FIELDS = TokenSet.orSet(JSElementTypes.VAR_STATEMENTS, TokenSet.create(TypeScriptElementTypes.INDEX_SIGNATURE));
  private static final TokenSet TYPE_COLON_OWNERS = TokenSet.create(
    JSStubElementTypes.VARIABLE, JSStubElementTypes.TYPESCRIPT_VARIABLE, JSStubElementTypes.PARAMETER, TypeScriptElementTypes.TYPESCRIPT_PARAMETER,
    JSStubElementTypes.FIELD, JSStubElementTypes.TYPESCRIPT_FIELD, TypeScriptElementTypes.PROPERTY_SIGNATURE, TypeScriptElementTypes.INDEX_SIGNATURE);

  protected final ASTNode myParent;
  protected final ASTNode myChild1;
  protected final ASTNode myChild2;
  protected final IElementType type1;
  protected final IElementType type2;
  protected final CodeStyleSettings mySettings;
  protected final Language myDialect;
  protected final CommonCodeStyleSettings myCommonSettings;
  protected final JSCodeStyleSettings myCustomSettings;
  protected Spacing myResult;

  public JSSpacingProcessor(final ASTNode parent,
                            final ASTNode child1,
                            final ASTNode child2,
                            final CodeStyleSettings settings,
                            final Language dialect,
                            final JSCodeStyleSettings dialectSettings) {
    myParent = parent;
    myChild1 = child1;
    myChild2 = child2;
    type1 = child1.getElementType();
    type2 = child2.getElementType();
    mySettings = settings;
    myDialect = dialect;
    myCommonSettings = settings.getCommonSettings(dialect);
    myCustomSettings = dialectSettings;
  }

  /** The spacing between the two children (null: keep what is there). */
  @Nullable
  public Spacing getResult() {
    // Neither space nor lines are changed next to a comment. This check runs before every other
    // rule.
    if (JSTokenTypes.COMMENTS.contains(type1) || JSTokenTypes.COMMENTS.contains(type2)) return null;
    // A semicolon directly in a block or a case clause stands as a statement of its own. It takes
    // the parent's line-feed rules rather than SPACE_BEFORE_SEMICOLON.
    if (type2 == JSTokenTypes.SEMICOLON && !STATEMENT_PARENTS.contains(myParent.getElementType())) {
      setSingleSpace(myCommonSettings.SPACE_BEFORE_SEMICOLON);
    }
    else if (type1 == JSTokenTypes.COMMA || type2 == JSTokenTypes.COMMA) {
      // Commas get the comma settings whatever the parent is, before the parent's own rules run. A
      // minimum of 0 line feeds means no break is forced after them.
      createCommaSpacing(type1, type2, 0);
    }
    // A result from the shared rules above wins. The parent's visitor runs only where they set
    // nothing.
    if (myResult != null) return myResult;
    visit(myParent);
    return myResult;
  }

  private void visit(ASTNode node) {
    IElementType type = node.getElementType();
    // The first matching test wins, so a type in more than one of these sets is handled by the
    // earlier visitor.
    if (type instanceof JSClassElementTypeBase) visitClass(node);
    else if (type == JSStubElementTypes.TYPESCRIPT_INTERFACE) visitTypeScriptInterface(node);
    else if (type == TypeScriptElementTypes.OBJECT_TYPE) visitObjectType(node);
    else if (TypeScriptElementTypes.TYPE_MEMBERS.contains(type)) visitTypeMember(node);
    else if (type == JSStubElementTypes.TYPESCRIPT_ENUM) visitTypeScriptEnum(node);
    else if (type == JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS) visitTypeAlias(node);
    else if (type == JSStubElementTypes.TYPESCRIPT_MODULE) visitTypeScriptModule(node);
    else if (type == TypeScriptElementTypes.TYPE_ARGUMENT_LIST) visitTypeScriptTypeArgumentList(node);
    else if (type == TypeScriptElementTypes.TYPE_PARAMETER_LIST) visitTypeScriptTypeParameterList(node);
    else if (type == TypeScriptElementTypes.TYPE_PARAMETER) visitTypeScriptTypeParameter(node);
    else if (type == TypeScriptElementTypes.MAPPED_TYPE_PARAMETER) visitMappedTypeParameter(node);
    else if (TypeScriptElementTypes.TYPESCRIPT_TYPES.contains(type)) visitTypeScriptType(node);
    else if (type == TypeScriptElementTypes.CAST_EXPRESSION) visitTypescriptTypeCast(node);
    else if (type == JSElementTypes.TYPE_AS_EXPRESSION) visitTypescriptAsExpression(node);
    else if (type == TypeScriptElementTypes.IMPORT_STATEMENT) visitTypeScriptImportStatement(node);
    else if (type == TypeScriptElementTypes.GLOBAL_MODULE_EXPORT_DECLARATION) visitGlobalModuleExport(node);
    else if (type == JSElementTypes.DESTRUCTURING_ELEMENT) visitDestructuringElement(node);
    else if (JSElementTypes.FUNCTIONS.contains(type) || type == JSStubElementTypes.CALL_SIGNATURE) visitFunctionDeclaration(node);
    else if (type == JSElementTypes.BLOCK_STATEMENT) processBlock();
    else if (TYPE_COLON_OWNERS.contains(type)) visitTypedDeclaration();
    else visitJSElement(type);
  }

  /** Plain JavaScript: statements, keywords and their parentheses, operators, calls, literals. */
  private void visitJSElement(IElementType type) {
    // "&&" binds tighter than "||". The test is true for a file, and for a case clause where
    // neither the case or default keyword nor the label's colon is involved.
    if (type instanceof com.intellij.psi.tree.IFileElementType || type == JSElementTypes.CASE_CLAUSE && type1 != JSTokenTypes.CASE_KEYWORD &&
                                                                    type1 != JSTokenTypes.DEFAULT_KEYWORD && type2 != JSTokenTypes.COLON) {
      // After the label's colon nothing is set, because no later branch handles CASE_CLAUSE. The
      // first statement keeps its place, whether on the label's line or below it.
      if (type1 != JSTokenTypes.COLON) {
        lineFeeds(1, myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
        return;
      }
    }
    if (type == JSElementTypes.IF_STATEMENT || type == JSElementTypes.FOR_STATEMENT || type == JSElementTypes.FOR_IN_STATEMENT ||
        type == JSElementTypes.WHILE_STATEMENT || type == JSElementTypes.SWITCH_STATEMENT || type == JSElementTypes.CATCH_BLOCK ||
        type == JSElementTypes.DOWHILE_STATEMENT || type == JSElementTypes.TRY_STATEMENT) {
      visitStatementWithKeywords(type);
    }
    else if (type == JSElementTypes.ARGUMENT_LIST) {
      if (type1 == JSTokenTypes.LPAR || type2 == JSTokenTypes.RPAR) setSingleSpace(myCommonSettings.SPACE_WITHIN_METHOD_CALL_PARENTHESES);
    }
    else if (JSElementTypes.PARAMETER_LISTS.contains(type)) {
      if (type1 == JSTokenTypes.LPAR || type2 == JSTokenTypes.RPAR) setSingleSpace(myCommonSettings.SPACE_WITHIN_METHOD_PARENTHESES);
    }
    else if (type == JSStubElementTypes.CALL_EXPRESSION || type == JSElementTypes.NEW_EXPRESSION) {
      if (type2 == JSElementTypes.ARGUMENT_LIST) setSingleSpace(myCommonSettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES);
      else if (type1 == JSTokenTypes.NEW_KEYWORD) forceSingleSpace(true);
    }
    else if (type == JSElementTypes.BINARY_EXPRESSION || type == JSStubElementTypes.ASSIGNMENT_EXPRESSION) {
      // The operator is whichever child is an operation or keyword. For "a + b", the pair (a, +)
      // reads type2 and the pair (+, b) reads type1.
      IElementType sign = JSTokenTypes.OPERATIONS.contains(type1) || JSTokenTypes.KEYWORDS.contains(type1) ? type1 : type2;
      setSingleSpace(spaceAroundOperator(sign));
    }
    else if (type == JSElementTypes.CONDITIONAL_EXPRESSION) {
      setSpacingForConditional();
    }
    else if (type == JSElementTypes.PARENTHESIZED_EXPRESSION) {
      setSingleSpace(myCommonSettings.SPACE_WITHIN_PARENTHESES);
    }
    else if (type == JSElementTypes.ARRAY_LITERAL_EXPRESSION) {
      forceSpacesInBrackets(myCustomSettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACKETS);
    }
    else if (type == JSStubElementTypes.OBJECT_LITERAL_EXPRESSION) {
      forceSpaceInBraces(myParent, myCustomSettings.SPACES_WITHIN_OBJECT_LITERAL_BRACES);
    }
    else if (type == JSStubElementTypes.PROPERTY) {
      if (type2 == JSTokenTypes.COLON) setSingleSpace(myCustomSettings.SPACE_BEFORE_PROPERTY_COLON);
      else if (type1 == JSTokenTypes.COLON) setSingleSpace(myCustomSettings.SPACE_AFTER_PROPERTY_COLON);
    }
    else if (JSElementTypes.VAR_STATEMENTS.contains(type) || type == JSStubElementTypes.RETURN_STATEMENT ||
             type == JSElementTypes.THROW_STATEMENT) {
      if (JSTokenTypes.KEYWORDS.contains(type1) || JSTokenTypes.MODIFIERS.contains(type1) || JSStubElementTypes.ATTRIBUTE_LISTS.contains(type1)) {
        forceSingleSpace(true);
      }
    }
    else if (type == JSElementTypes.PREFIX_EXPRESSION || type == JSElementTypes.POSTFIX_EXPRESSION) {
      // A keyword operator always keeps a space from its operand, whatever
      // SPACE_AROUND_UNARY_OPERATOR says.
      setSingleSpace(JSTokenTypes.KEYWORDS.contains(type1) || myCommonSettings.SPACE_AROUND_UNARY_OPERATOR);
    }
  }

  private void visitStatementWithKeywords(IElementType type) {
    if (type2 == JSTokenTypes.LPAR) {
      // do-while uses the while setting. for, for-in and any other statement fall through to the
      // for setting.
      setSingleSpace(type == JSElementTypes.IF_STATEMENT ? myCommonSettings.SPACE_BEFORE_IF_PARENTHESES
                     : type == JSElementTypes.SWITCH_STATEMENT ? myCommonSettings.SPACE_BEFORE_SWITCH_PARENTHESES
                     : type == JSElementTypes.CATCH_BLOCK ? myCommonSettings.SPACE_BEFORE_CATCH_PARENTHESES
                     : type == JSElementTypes.WHILE_STATEMENT || type == JSElementTypes.DOWHILE_STATEMENT
                       ? myCommonSettings.SPACE_BEFORE_WHILE_PARENTHESES : myCommonSettings.SPACE_BEFORE_FOR_PARENTHESES);
    }
    else if (type1 == JSTokenTypes.LPAR || type2 == JSTokenTypes.RPAR) {
      // while and do-while, like any statement not listed before them, use the while setting.
      setSingleSpace(type == JSElementTypes.IF_STATEMENT ? myCommonSettings.SPACE_WITHIN_IF_PARENTHESES
                     : type == JSElementTypes.FOR_STATEMENT || type == JSElementTypes.FOR_IN_STATEMENT ? myCommonSettings.SPACE_WITHIN_FOR_PARENTHESES
                     : type == JSElementTypes.SWITCH_STATEMENT ? myCommonSettings.SPACE_WITHIN_SWITCH_PARENTHESES
                     : type == JSElementTypes.CATCH_BLOCK ? myCommonSettings.SPACE_WITHIN_CATCH_PARENTHESES
                     : myCommonSettings.SPACE_WITHIN_WHILE_PARENTHESES);
    }
    else if (type2 == JSElementTypes.BLOCK_STATEMENT || type2 == JSTokenTypes.LBRACE) {
      setSpaceBeforeLBraceIfMultiline(myCommonSettings.BRACE_STYLE, true, myCommonSettings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE);
    }
    else if (type2 == JSTokenTypes.ELSE_KEYWORD) {
      // "} else" is only possible after a block. After a single statement, else goes on the next
      // line whatever ELSE_ON_NEW_LINE says.
      if (myCommonSettings.ELSE_ON_NEW_LINE || type1 != JSElementTypes.BLOCK_STATEMENT) lineFeeds(1, myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
      else setSingleSpace(myCommonSettings.SPACE_BEFORE_ELSE_KEYWORD);
    }
    else if (type1 == JSTokenTypes.ELSE_KEYWORD && type2 == JSElementTypes.IF_STATEMENT) {
      // "else if" always stays on one line with a single space.
      forceSingleSpace(true);
    }
    else if (type2 == JSElementTypes.CATCH_BLOCK || type2 == JSTokenTypes.FINALLY_KEYWORD) {
      if (myCommonSettings.CATCH_ON_NEW_LINE) lineFeeds(1, myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
      else setSingleSpace(true);
    }
    else if (type1 == JSTokenTypes.RPAR || type1 == JSTokenTypes.ELSE_KEYWORD || type1 == JSTokenTypes.DO_KEYWORD) {
      // a body that is not a block goes on its own line
      lineFeeds(1, myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
    }
    else if (JSTokenTypes.SEMICOLON == type1 || JSTokenTypes.OF_KEYWORD == type1 || JSTokenTypes.OF_KEYWORD == type2 ||
             JSTokenTypes.IN_KEYWORD == type1 || JSTokenTypes.IN_KEYWORD == type2) {
      setSingleSpace(true);
    }
  }

  private boolean spaceAroundOperator(IElementType sign) {
    if (JSTokenTypes.ASSIGNMENT_OPERATIONS.contains(sign)) return myCommonSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS;
    if (sign == JSTokenTypes.ANDAND || sign == JSTokenTypes.OROR) return myCommonSettings.SPACE_AROUND_LOGICAL_OPERATORS;
    if (JSTokenTypes.EQUALITY_OPERATIONS.contains(sign)) return myCommonSettings.SPACE_AROUND_EQUALITY_OPERATORS;
    // "instanceof" and "in" always get spaces, since without them they would merge with their
    // operands.
    if (sign == JSTokenTypes.INSTANCEOF_KEYWORD || sign == JSTokenTypes.IN_KEYWORD) return true;
    if (JSTokenTypes.RELATIONAL_OPERATIONS.contains(sign)) return myCommonSettings.SPACE_AROUND_RELATIONAL_OPERATORS;
    if (sign == JSTokenTypes.AND || sign == JSTokenTypes.OR || sign == JSTokenTypes.XOR) return myCommonSettings.SPACE_AROUND_BITWISE_OPERATORS;
    if (JSTokenTypes.ADDITIVE_OPERATIONS.contains(sign)) return myCommonSettings.SPACE_AROUND_ADDITIVE_OPERATORS;
    if (JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(sign)) return myCommonSettings.SPACE_AROUND_MULTIPLICATIVE_OPERATORS;
    if (JSTokenTypes.SHIFT_OPERATIONS.contains(sign)) return myCommonSettings.SPACE_AROUND_SHIFT_OPERATORS;
    return true;
  }

  /** A variable, parameter or field: the colon of its type and the "=" of its initializer. */
  private void visitTypedDeclaration() {
    if (type1 == JSTokenTypes.EQ || type2 == JSTokenTypes.EQ) setSingleSpace(myCommonSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
    else appendSpacingForTypes();
  }

  protected void visitClass(final ASTNode node) {
    appendSpaceBeforeGenerics();
    // The rule for generics comes first. Class rules apply only where it set nothing.
    if (myResult == null) processClassOrInterface();
  }

  /** The keyword, name, extends and implements lists and the body of a class or an interface. */
  protected void processClassOrInterface() {
    if (type2 == JSTokenTypes.LBRACE) {
      setSpaceBeforeLBraceIfMultiline(myCommonSettings.CLASS_BRACE_STYLE, myCustomSettings.SPACE_BEFORE_CLASS_LBRACE,
                                      myCommonSettings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE);
    }
    else if (JSStubElementTypes.ATTRIBUTE_LISTS.contains(type1) && !isInBody(myChild1)) {
      decoratorSpacing();
    }
    else if (JSElementTypes.EXTENDS_IMPLEMENTS_LISTS.contains(type2) || type1 == JSTokenTypes.CLASS_KEYWORD ||
             type1 == JSTokenTypes.INTERFACE_KEYWORD) {
      forceSingleSpace(true);
    }
    else if (isInBody(myChild2)) {
      processClassBody(CLASS_METHODS, CLASS_FIELDS, TokenSet.create(JSTokenTypes.SEMICOLON, JSTokenTypes.COMMA),
                       myCommonSettings.BLANK_LINES_AROUND_METHOD, myCommonSettings.BLANK_LINES_AROUND_FIELD);
    }
  }

  /**
   * The members between braces: each on its own line, with the blank lines around methods where one of the two is method-like,
   * else around fields; a delimiter follows its member directly; the closing brace on a line of its own (an empty body: none).
   */
  protected void processClassBody(TokenSet methodLike, TokenSet fieldLike, TokenSet delimiters, int blankLinesAroundMethod,
                                  int blankLinesAroundField) {
    // A delimiter sits right after its member, on the same line.
    if (delimiters.contains(type2)) {
      forceSingleSpace(false);
      return;
    }
    // An empty body, in either brace form, stays with no space between its braces.
    if ((type1 == JSTokenTypes.LBRACE || type1 == JSTokenTypes.LBRACE_OR) && (type2 == JSTokenTypes.RBRACE || type2 == JSTokenTypes.OR_RBRACE)) {
      forceSingleSpace(false);
      return;
    }
    if (type1 == JSTokenTypes.LBRACE || type2 == JSTokenTypes.RBRACE || type1 == JSTokenTypes.LBRACE_OR || type2 == JSTokenTypes.OR_RBRACE) {
      lineFeeds(1, myCommonSettings.KEEP_BLANK_LINES_BEFORE_RBRACE);
      return;
    }
    // After a ";" or ",", the member kind is taken from the nearest non-whitespace sibling before
    // that delimiter. In "x = 1;" followed by a method, that sibling is the field.
    IElementType previousMember = delimiters.contains(type1) ? previousMemberType(myChild1) : type1;
    int blankLines;
    if (shouldKeepCloseToRelatedMembers()) blankLines = 0;
    else if (methodLike.contains(previousMember) || methodLike.contains(type2)) blankLines = blankLinesAroundMethod;
    else if (fieldLike.contains(previousMember) || fieldLike.contains(type2)) blankLines = blankLinesAroundField;
    else blankLines = 0;
    // The minimum line feeds is one more than the blank lines wanted. Taking the max keeps a
    // required blank line from being dropped. With 1 blank line around methods and keep 0, we get
    // 2 line feeds, and 1 blank line kept.
    lineFeeds(blankLines + 1, Math.max(blankLines, myCommonSettings.KEEP_BLANK_LINES_IN_CODE));
  }

  /** Whether the two members stay next to each other without blank lines between them. */
  protected boolean shouldKeepCloseToRelatedMembers() {
    // The base processor never keeps members together. Subclasses may override this.
    return false;
  }

  /** The statements of a block each on a line of their own; an empty block stays "{}". */
  protected void processBlock() {
    if (type1 == JSTokenTypes.LBRACE && type2 == JSTokenTypes.RBRACE) {
      forceSingleSpace(false);
    }
    else if (type1 == JSTokenTypes.LBRACE || type2 == JSTokenTypes.RBRACE) {
      lineFeeds(1, type2 == JSTokenTypes.RBRACE ? myCommonSettings.KEEP_BLANK_LINES_BEFORE_RBRACE : myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
    }
    else {
      lineFeeds(1, myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
    }
  }

  /** The space before a block's opening brace by the brace style: on the same line (a space or none) or on the next line. */
  protected void setSpaceBeforeLBraceIfMultiline(int braceStyle, boolean spaceBeforeLBrace, boolean keepSimpleBlocksInOneLine) {
    if (braceStyle == CommonCodeStyleSettings.NEXT_LINE || braceStyle == CommonCodeStyleSettings.NEXT_LINE_SHIFTED ||
        braceStyle == CommonCodeStyleSettings.NEXT_LINE_SHIFTED2) {
      // With a next-line style the brace goes on the following line, and no blank lines are kept
      // before it.
      lineFeeds(1, 0);
    }
    else {
      forceSingleSpace(spaceBeforeLBrace);
    }
  }

  /** One space (or none) and the line breaks there kept. */
  protected void setSingleSpace(boolean needSpace) {
    final int spaces = needSpace ? 1 : 0;
    // Existing line breaks survive when KEEP_LINE_BREAKS is set, and then blank lines are kept up
    // to KEEP_BLANK_LINES_IN_CODE.
    myResult = Spacing.createSpacing(spaces, spaces, 0, myCommonSettings.KEEP_LINE_BREAKS, myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
  }

  /** One space (or none) on one line. */
  protected void forceSingleSpace(boolean needSpace) {
    final int spaces = needSpace ? 1 : 0;
    // Any line break here is removed, joining both children onto one line.
    myResult = Spacing.createSpacing(spaces, spaces, 0, false, 0);
  }

  private void lineFeeds(int minLineFeeds, int keepBlankLines) {
    myResult = Spacing.createSpacing(0, 0, minLineFeeds, myCommonSettings.KEEP_LINE_BREAKS, keepBlankLines);
  }

  /** A decorator is followed by one space, or by the line break that is there. */
  protected void decoratorSpacing() {
    setSingleSpace(true);
  }

  /** The colon of a type annotation: the spaces the type colon settings want on either side. */
  protected void appendSpacingForTypes() {
    // A colon that is the node's last child has nothing after it, so the before-type-colon setting
    // does not apply to it.
    if (type2 == JSTokenTypes.COLON && myChild2.getTreeNext() != null) {
      setSingleSpace(myCustomSettings.SPACE_BEFORE_TYPE_COLON);
    }
    else if (type1 == JSTokenTypes.COLON) {
      setSingleSpace(myCustomSettings.SPACE_AFTER_TYPE_COLON);
    }
  }

  /** Generic parameters or arguments follow a name directly. */
  protected void appendSpaceBeforeGenerics() {
    if (type2 == TypeScriptElementTypes.TYPE_PARAMETER_LIST || type2 == TypeScriptElementTypes.TYPE_ARGUMENT_LIST) {
      forceSingleSpace(false);
    }
  }

  /** The space before the "," (the comma settings) and after it (or the line feeds asked for). */
  protected void createCommaSpacing(IElementType type1, IElementType type2, int minLineFeedsAfterComma) {
    if (type2 == JSTokenTypes.COMMA) {
      forceSingleSpace(myCommonSettings.SPACE_BEFORE_COMMA);
    }
    else if (type1 == JSTokenTypes.COMMA) {
      final int spaces = myCommonSettings.SPACE_AFTER_COMMA ? 1 : 0;
      myResult = Spacing.createSpacing(spaces, spaces, minLineFeedsAfterComma, myCommonSettings.KEEP_LINE_BREAKS,
                                       myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
    }
  }

  /** The "?" and ":" of a conditional. */
  protected void setSpacingForConditional() {
    if (type2 == JSTokenTypes.QUEST) setSingleSpace(myCommonSettings.SPACE_BEFORE_QUEST);
    else if (type1 == JSTokenTypes.QUEST) setSingleSpace(myCommonSettings.SPACE_AFTER_QUEST);
    else if (type2 == JSTokenTypes.COLON) setSingleSpace(myCommonSettings.SPACE_BEFORE_COLON);
    else if (type1 == JSTokenTypes.COLON) setSingleSpace(myCommonSettings.SPACE_AFTER_COLON);
  }

  /** The brackets of an array or tuple: a space inside them or none, and the commas. */
  protected void forceSpacesInBrackets(boolean spaceWithin) {
    if (type1 == JSTokenTypes.LBRACKET && type2 == JSTokenTypes.RBRACKET) forceSingleSpace(false);
    else if (type1 == JSTokenTypes.LBRACKET || type2 == JSTokenTypes.RBRACKET) setSingleSpace(spaceWithin);
    else createCommaSpacing(type1, type2, 0);
  }

  protected void forceSpaceInBraces(ASTNode node, boolean spaceWithin) {
    forceSpaceInBraces(node, spaceWithin, elementType -> elementType == JSTokenTypes.LBRACE,
                       elementType -> elementType == JSTokenTypes.RBRACE,
                       elementType -> elementType == JSTokenTypes.COMMA || elementType == JSTokenTypes.SEMICOLON);
  }

  /**
   * Inside braces: after the opening and before the closing one a space (or none) where the node is on one line, a line feed where
   * it spans lines; nothing before a delimiter, a space after it; empty braces stay "{}".
   */
  protected void forceSpaceInBraces(ASTNode node, boolean spaceWithin, Condition<IElementType> isLBrace, Condition<IElementType> isRBrace,
                                    Condition<IElementType> isDelimiter) {
    if (isLBrace.value(type1) && isRBrace.value(type2)) {
      forceSingleSpace(false);
    }
    else if (isLBrace.value(type1) || isRBrace.value(type2)) {
      final int spaces = spaceWithin ? 1 : 0;
      // The space becomes a line feed when the node's text spans more than one line. "{ a: 1 }"
      // keeps the space setting, while a multi-line literal breaks after "{" and before "}".
      myResult = Spacing.createDependentLFSpacing(spaces, spaces, node.getTextRange(), myCommonSettings.KEEP_LINE_BREAKS,
                                                  myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
    }
    else if (isDelimiter.value(type2)) {
      forceSingleSpace(false);
    }
    else if (isDelimiter.value(type1)) {
      setSingleSpace(true);
    }
  }

  protected void visitFunctionDeclaration(ASTNode node) {
    // Handles the "*" of "function*" in a generator.
    if (type1 == JSTokenTypes.FUNCTION_KEYWORD && type2 == JSTokenTypes.MULT) {
      setSingleSpace(myCustomSettings.SPACE_BEFORE_GENERATOR_MULT);
    }
    else if (type1 == JSTokenTypes.MULT) {
      setSingleSpace(myCustomSettings.SPACE_AFTER_GENERATOR_MULT);
    }
    else if (JSElementTypes.PARAMETER_LISTS.contains(type2)) {
      // Only a function keyword directly before "(" marks an anonymous function. In "function f(",
      // type1 is the name, so the method parentheses setting applies.
      boolean anonymous = type1 == JSTokenTypes.FUNCTION_KEYWORD;
      setSingleSpace(anonymous ? myCustomSettings.SPACE_BEFORE_FUNCTION_LEFT_PARENTH : myCommonSettings.SPACE_BEFORE_METHOD_PARENTHESES);
    }
    else if (type2 == JSElementTypes.BLOCK_STATEMENT) {
      setSpaceBeforeLBraceIfMultiline(myCommonSettings.METHOD_BRACE_STYLE, myCommonSettings.SPACE_BEFORE_METHOD_LBRACE,
                                      myCommonSettings.KEEP_SIMPLE_METHODS_IN_ONE_LINE);
    }
    else if (type1 == JSTokenTypes.EQGT || type2 == JSTokenTypes.EQGT) {
      setSingleSpace(myCustomSettings.SPACE_AROUND_ARROW_FUNCTION_OPERATOR);
    }
    else if (JSStubElementTypes.ATTRIBUTE_LISTS.contains(type1)) {
      // An empty attribute list gets no space after it, so no stray leading space appears before
      // the function.
      forceSingleSpace(myChild1.getTextLength() > 0);
    }
    else if (JSTokenTypes.KEYWORDS.contains(type1) || JSTokenTypes.MODIFIERS.contains(type1)) {
      forceSingleSpace(true);
    }
    else {
      appendSpacingForTypes();
    }
  }

  protected void visitFlowJSTypeCast(ASTNode node) { }

  protected void visitTypescriptTypeCast(ASTNode node) { }

  protected void visitTypescriptAsExpression(ASTNode node) { }

  protected void visitTypeScriptTypeArgumentList(ASTNode node) { }

  protected void visitTypeScriptTypeParameterList(ASTNode node) { }

  protected void visitTypeScriptTypeParameter(ASTNode node) { }

  protected void visitMappedTypeParameter(ASTNode node) { }

  protected void visitDestructuringElement(ASTNode node) {
    if (type1 == JSTokenTypes.EQ || type2 == JSTokenTypes.EQ) setSingleSpace(myCommonSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
    else if (JSTokenTypes.KEYWORDS.contains(type1)) forceSingleSpace(true);
  }

  public void visitTypeScriptInterface(ASTNode node) {
    processClassOrInterface();
  }

  public void visitObjectType(ASTNode node) { }

  protected void visitTypeScriptEnum(ASTNode node) { }

  public void visitTypeMember(ASTNode node) {
    appendSpacingForTypes();
  }

  protected void visitTypeScriptType(ASTNode node) { }

  protected void visitTypeAlias(ASTNode node) {
    if (JSTokenTypes.KEYWORDS.contains(type1) || JSTokenTypes.MODIFIERS.contains(type1)) forceSingleSpace(true);
  }

  public void visitTypeScriptModule(final ASTNode node) {
    processBlock();
  }

  protected void visitTypeScriptImportStatement(ASTNode node) {
    if (JSTokenTypes.KEYWORDS.contains(type1) || JSTokenTypes.KEYWORDS.contains(type2)) forceSingleSpace(true);
  }

  public void visitGlobalModuleExport(ASTNode node) {
    if (myResult == null && (type1 == JSTokenTypes.EXPORT_KEYWORD || JSTokenTypes.KEYWORDS.contains(type1))) forceSingleSpace(true);
  }

  private static boolean isInBody(ASTNode child) {
    // Walks back over all earlier siblings. The child counts as in the body once any "{" comes
    // before it.
    for (ASTNode previous = child.getTreePrev(); previous != null; previous = previous.getTreePrev()) {
      if (previous.getElementType() == JSTokenTypes.LBRACE) return true;
    }
    return false;
  }

  private static IElementType previousMemberType(ASTNode delimiter) {
    // Whitespace is skipped. The result is null when the delimiter has no earlier sibling.
    for (ASTNode previous = delimiter.getTreePrev(); previous != null; previous = previous.getTreePrev()) {
      if (previous.getElementType() != com.intellij.psi.TokenType.WHITE_SPACE) return previous.getElementType();
    }
    return null;
  }
}
