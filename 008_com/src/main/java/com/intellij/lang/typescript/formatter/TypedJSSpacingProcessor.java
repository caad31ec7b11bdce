/*
 * Chooses whitespace and line breaks between two adjacent nodes in TypeScript and Flow type
 * syntax, extending the JavaScript spacing rules. Each visit method inspects the element types of
 * the left and right children (type1, type2) under the current parent and either sets spacing
 * through the inherited helpers or defers to the base visitor. Several methods deliberately run
 * more than one rule for the same pair, and the order of those calls is part of the behaviour.
 * Settings come from the common code style and the dialect-specific JavaScript settings passed to
 * the constructor.
 */
package com.intellij.lang.typescript.formatter;

import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.JSSpacingProcessor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl;
import com.intellij.lang.javascript.types.JSAttributeListElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class TypedJSSpacingProcessor extends JSSpacingProcessor {
  private static final TokenSet FIELD_LIKE_INTERFACE_MEMBERS = TokenSet.create(
    TypeScriptElementTypes.PROPERTY_SIGNATURE);
  /**
   * Every type member except a property signature counts as method-like, so call, construct, index
   * and method signatures get the interface method blank-line setting.
   */
  private static final TokenSet METHOD_LIKE_INTERFACE_MEMBERS = TokenSet.andNot(TypeScriptElementTypes.TYPE_MEMBERS,
                                                                                FIELD_LIKE_INTERFACE_MEMBERS);
  /**
   * Both ';' and ',' may separate members of an object type, so both are treated as delimiters.
   */
  private static final TokenSet OBJECT_TYPE_DELIMITERS = TokenSet.create(JSTokenTypes.SEMICOLON, JSTokenTypes.COMMA);

  public TypedJSSpacingProcessor(final ASTNode parent,
                                 final ASTNode child1,
                                 final ASTNode child2,
                                 final CodeStyleSettings settings,
                                 final Language dialect,
                                 final JSCodeStyleSettings dialectSettings) {
    super(parent, child1, child2, settings, dialect, dialectSettings);
  }

  @Override
  public void visitClass(final ASTNode node) {
    // Between a class's type parameter list and its extends/implements clause, e.g. 'class A<T>
    // extends B', a single space is set instead of the base class rules.
    if (type1 == TypeScriptElementTypes.TYPE_PARAMETER_LIST &&
        JSElementTypes.EXTENDS_IMPLEMENTS_LISTS.contains(type2)) {
      setSingleSpace(true);
    }
    else {
      super.visitClass(node);
    }
  }

  @Override
  protected boolean shouldKeepCloseToRelatedMembers() {
    // Keeps a TypeScript function next to the following declaration when another overload of it
    // comes next, so overload signatures stay grouped.
    if (type1 == JSStubElementTypes.TYPESCRIPT_FUNCTION) {
      final PsiElement psi = myChild1.getPsi();
      if (psi instanceof JSFunction && TypeScriptFunctionImpl.hasNextOverloadDeclaration((JSFunction)psi)) {
        return true;
      }
    }
    return super.shouldKeepCloseToRelatedMembers();
  }

  @Override
  public void visitGlobalModuleExport(ASTNode node) {
    // A decorator or attribute list directly before 'export' gets decorator spacing, and the base
    // export rules still run afterwards.
    if (JSStubElementTypes.ATTRIBUTE_LISTS.contains(type1) && type2 == JSTokenTypes.EXPORT_KEYWORD) {
      decoratorSpacing();
    }
    super.visitGlobalModuleExport(node);
  }

  @Override
  protected void visitFlowJSTypeCast(ASTNode node) {
    // Type annotation spacing is applied before the parenthesis rule and before the base Flow cast
    // handling.
    appendSpacingForTypes();
    if (type1 == JSTokenTypes.LPAR || type2 == JSTokenTypes.RPAR) {
      setSingleSpace(false);
    }
    super.visitFlowJSTypeCast(node);
  }

  @Override
  protected void visitTypescriptTypeCast(ASTNode node) {
    // Old-style assertion '<T>expr': no space just inside the angle brackets, while the gap after
    // '>' follows SPACE_WITHIN_TYPE_ASSERTION, giving '<T>expr' or '<T> expr'.
    if (type1 == JSTokenTypes.LT || type2 == JSTokenTypes.GT) {
      setSingleSpace(false);
    }
    else if (type1 == JSTokenTypes.GT) {
      setSingleSpace(myCustomSettings.SPACE_WITHIN_TYPE_ASSERTION);
    }
  }

  @Override
  protected void visitTypescriptAsExpression(ASTNode node) {
    // 'x as T' always has a single space on both sides of 'as'.
    if (type1 == JSTokenTypes.AS_KEYWORD || type2 == JSTokenTypes.AS_KEYWORD) {
      setSingleSpace(true);
    }
  }

  @Override
  protected void visitTypeScriptTypeArgumentList(ASTNode node) {
    // No space just inside '<' and '>', e.g. 'Map<K, V>'; comma spacing is then applied for any
    // pair.
    if (type1 == JSTokenTypes.LT || type2 == JSTokenTypes.GT) {
      forceSingleSpace(false);
    }
    createCommaSpacing(type1, type2, 0);
  }

  @Override
  protected void visitTypeScriptTypeParameterList(ASTNode node) {
    // Type parameter lists share the type argument rules, so 'class A<T, U>' and 'new A<X, Y>'
    // format alike.
    visitTypeScriptTypeArgumentList(node);
  }

  @Override
  protected void visitDestructuringElement(ASTNode node) {
    appendSpacingForTypes();
    super.visitDestructuringElement(node);
  }

  @Override
  protected void visitTypeScriptTypeParameter(ASTNode node) {
    // 'T extends U' gets single spaces around 'extends', and 'T = Default' uses the assignment
    // operator setting; both checks run before the base handling.
    if (type1 == JSTokenTypes.EXTENDS_KEYWORD || type2 == JSTokenTypes.EXTENDS_KEYWORD) {
      forceSingleSpace(true);
    }
    if (type1 == JSTokenTypes.EQ || type2 == JSTokenTypes.EQ) {
      setSingleSpace(myCommonSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
    }
    super.visitTypeScriptTypeParameter(node);
  }

  @Override
  public void visitTypeScriptInterface(ASTNode node) {
    // The brace of the interface body, which is an object type, is placed according to the class
    // brace style and SPACE_BEFORE_CLASS_LBRACE.
    if (type2 == TypeScriptElementTypes.OBJECT_TYPE) {
      setSpaceBeforeLBraceIfMultiline(myCommonSettings.CLASS_BRACE_STYLE, myCustomSettings.SPACE_BEFORE_CLASS_LBRACE,
                                      myCommonSettings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE);
    }
    else if (type1 instanceof JSAttributeListElementType && type2 == JSTokenTypes.INTERFACE_KEYWORD) {
      decoratorSpacing();
    }
    // This check is independent of the one above, so a pair that got brace spacing can still go
    // through generic and class/interface processing when the left child is not 'interface'.
    if (type1 == JSTokenTypes.INTERFACE_KEYWORD) {
      forceSingleSpace(true);
    }
    else {
      appendSpaceBeforeGenerics();
      processClassOrInterface();
    }
  }

  @Override
  public void visitObjectType(ASTNode node) {
    // The object type is the parent here, so its own parent decides whether this is an interface
    // body or an inline object type.
    final boolean isInterface = myParent.getTreeParent().getElementType() == JSStubElementTypes.TYPESCRIPT_INTERFACE;
    // A member directly followed by ';' or ',' takes no space before the delimiter, in both
    // interfaces and inline object types.
    if (TypeScriptElementTypes.TYPE_MEMBERS.contains(type1) && OBJECT_TYPE_DELIMITERS.contains(type2)) {
      forceSingleSpace(false);
    }
    else if (isInterface) {
      // Interface bodies reuse the class body rules, with the interface blank-line settings for
      // method-like and field-like members.
      processClassBody(METHOD_LIKE_INTERFACE_MEMBERS, FIELD_LIKE_INTERFACE_MEMBERS, OBJECT_TYPE_DELIMITERS,
                       myCommonSettings.BLANK_LINES_AROUND_METHOD_IN_INTERFACE,
                       myCommonSettings.BLANK_LINES_AROUND_FIELD_IN_INTERFACE);
    }
    else {
      // Inline object types such as '{ a: string }' get spaces inside the braces per
      // SPACES_WITHIN_OBJECT_TYPE_BRACES; each predicate accepts both brace token kinds, and
      // commas and semicolons act as member separators.
      forceSpaceInBraces(node, myCustomSettings.SPACES_WITHIN_OBJECT_TYPE_BRACES,
                         elementType -> elementType == JSTokenTypes.LBRACE || elementType == JSTokenTypes.LBRACE_OR,
                         elementType -> elementType == JSTokenTypes.RBRACE || elementType == JSTokenTypes.OR_RBRACE,
                         elementType -> elementType == JSTokenTypes.COMMA || elementType == JSTokenTypes.SEMICOLON);
    }
  }

  @Override
  protected void visitTypeScriptEnum(ASTNode node) {
    // 'enum' is followed by exactly one space.
    if (type1 == JSTokenTypes.ENUM_KEYWORD) {
      forceSingleSpace(true);
    }
    else if (type1 instanceof JSAttributeListElementType && type2 == JSTokenTypes.ENUM_KEYWORD) {
      decoratorSpacing();
    }
    else if (type2 == JSTokenTypes.LBRACE) {
      setSpaceBeforeLBraceIfMultiline(myCommonSettings.CLASS_BRACE_STYLE, myCustomSettings.SPACE_BEFORE_CLASS_LBRACE, true);
    }
    else if (type1 == JSTokenTypes.LBRACE || type2 == JSTokenTypes.RBRACE) {
      // Just inside the braces, zero spaces are allowed, and a line break is used depending on
      // whether the whole enum's text range spans lines, so a one-line enum stays on one line.
      myResult = Spacing.createDependentLFSpacing(0, 1, myParent.getTextRange(), myCommonSettings.KEEP_LINE_BREAKS,
                                                  myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
    }
  }

  @Override
  public void visitTypeMember(ASTNode node) {
    final IElementType type = node.getElementType();
    // In an index signature like '[key: string]: T', spacing inside the brackets follows
    // SPACE_WITHIN_BRACKETS.
    if (type == TypeScriptElementTypes.INDEX_SIGNATURE && (type1 == JSTokenTypes.LBRACKET || type2 == JSTokenTypes.RBRACKET)) {
      setSingleSpace(myCommonSettings.SPACE_WITHIN_BRACKETS);
    }
    // Callable members such as call or method signatures also go through the function declaration
    // rules; the later steps still run, since none of these checks are exclusive.
    if (TypeScriptElementTypes.CALLABLE_TYPE_MEMBERS.contains(type)) {
      visitFunctionDeclaration(node);
    }
    // No space before an optional marker, as in 'name?: T'.
    if (type2 == JSTokenTypes.QUEST) {
      forceSingleSpace(false);
    }
    appendSpaceBeforeGenerics();
    appendSpacingForTypes();
  }

  @Override
  protected void visitTypeScriptType(ASTNode node) {
    final IElementType type = node.getElementType();
    if (type == TypeScriptElementTypes.FUNCTION_TYPE || type == FlowJSElementTypes.FUNCTION_TYPE) {
      if (type1 == JSTokenTypes.EQGT || type2 == JSTokenTypes.EQGT) {
        // With SPACE_AROUND_ARROW_FUNCTION_OPERATOR on, min and max are both 1, giving '(a) => b';
        // off, both are 0, giving '(a)=>b'; existing line breaks are kept per settings.
        final int spaces = myCustomSettings.SPACE_AROUND_ARROW_FUNCTION_OPERATOR ? 1 : 0;
        myResult = Spacing.createSpacing(spaces, spaces, 0, myCommonSettings.KEEP_LINE_BREAKS,
                                         myCommonSettings.KEEP_BLANK_LINES_IN_CODE);
      }
    }
    else if (type == TypeScriptElementTypes.TUPLE_TYPE) {
      // Tuple brackets follow the array initializer bracket setting, and optional elements like
      // '[A?]' get no space around '?'.
      forceSpacesInBrackets(myCustomSettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACKETS);
      if (type1 == JSTokenTypes.QUEST || type2 == JSTokenTypes.QUEST) {
        setSingleSpace(false);
      }
    }
    else if (TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE == type &&
             (type1 == JSTokenTypes.OR || type1 == JSTokenTypes.AND || type2 == JSTokenTypes.OR || type2 == JSTokenTypes.AND)) {
      // Spacing around '|' and '&' follows SPACES_WITHIN_UNION_TYPES, e.g. 'A | B' versus 'A|B'.
      setSingleSpace(myCustomSettings.SPACES_WITHIN_UNION_TYPES);
    }
    else if (type == TypeScriptElementTypes.TYPEOF_TYPE && type1 == JSTokenTypes.TYPEOF_KEYWORD ||
             type == TypeScriptElementTypes.TYPE_OPERATOR_TYPE && type1 == JSTokenTypes.KEYOF_KEYWORD ||
             type == TypeScriptElementTypes.INFER_TYPE && type1 == JSTokenTypes.INFER_KEYWORD) {
      forceSingleSpace(true);
    }
    else if (type == TypeScriptElementTypes.MAPPED_TYPE) {
      visitMappedType(node);
    }
    else if (type == TypeScriptElementTypes.PARENTHESIZED_TYPE) {
      if (type1 == JSTokenTypes.LPAR || type2 == JSTokenTypes.RPAR) {
        setSingleSpace(myCommonSettings.SPACE_WITHIN_PARENTHESES);
      }
    }
    else if (type == TypeScriptElementTypes.CONDITIONAL_TYPE) {
      // 'T extends U ? X : Y': single spaces around 'extends', while '?' and ':' use the
      // conditional spacing rules.
      if (type1 == JSTokenTypes.EXTENDS_KEYWORD || type2 == JSTokenTypes.EXTENDS_KEYWORD) {
        forceSingleSpace(true);
      }
      else {
        setSpacingForConditional();
      }
    }
    else if (type == TypeScriptElementTypes.NAMED_GENERIC_ARGUMENT_TYPE) {
      // Named generic arguments use the assignment operator setting around '='.
      if (type1 == JSTokenTypes.EQ || type2 == JSTokenTypes.EQ) {
        setSingleSpace(myCommonSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
      }
    }
    else if (type == TypeScriptElementTypes.SPREAD_TYPE) {
      // Between '...' and the spread type, spacing follows SPACE_AFTER_DOTS_IN_REST_PARAMETER.
      if (type1 == JSTokenTypes.DOT_DOT_DOT && TypeScriptElementTypes.TYPESCRIPT_TYPES.contains(type2)) {
        setSingleSpace(myCustomSettings.SPACE_AFTER_DOTS_IN_REST_PARAMETER);
      }
    }
    else {
      // Any other type first gets spacing before type arguments, then the base rules.
      appendSpaceBeforeGenerics();
      super.visitTypeScriptType(node);
    }
  }

  /**
   * Handles mapped types like '{ readonly [K in T]?: V; }'. The first and second checks are
   * separate, so a pair inside the brackets can still reach the brace and type annotation rules
   * when its right side is neither '?' nor ';'.
   */
  private void visitMappedType(ASTNode node) {
    if (type1 == JSTokenTypes.READONLY_KEYWORD) {
      forceSingleSpace(true);
    }
    else if (type1 == JSTokenTypes.LBRACKET || type2 == JSTokenTypes.RBRACKET) {
      forceSingleSpace(false);
    }
    if (type2 == JSTokenTypes.QUEST || type2 == JSTokenTypes.SEMICOLON) {
      forceSingleSpace(false);
    }
    else {
      forceSpaceInBraces(node, true);
      appendSpacingForTypes();
    }
  }

  @Override
  protected void visitMappedTypeParameter(ASTNode node) {
    // 'K in T' always has single spaces around 'in'.
    if (type1 == JSTokenTypes.IN_KEYWORD || type2 == JSTokenTypes.IN_KEYWORD) {
      forceSingleSpace(true);
    }
  }

  @Override
  protected void visitTypeAlias(ASTNode node) {
    // In 'type A<T> = B', pairs away from '=' use generic and base alias spacing, while '=' itself
    // uses the assignment operator setting.
    if (type1 != JSTokenTypes.EQ && type2 != JSTokenTypes.EQ) {
      appendSpaceBeforeGenerics();
      super.visitTypeAlias(node);
    }
    else {
      setSingleSpace(myCommonSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
    }
  }

  @Override
  public void visitTypeScriptModule(final ASTNode node) {
    // A module or namespace body brace follows the class brace settings, and decorators before
    // 'module' or 'namespace' get decorator spacing.
    if (type2 == JSTokenTypes.LBRACE) {
      setSpaceBeforeLBraceIfMultiline(myCommonSettings.CLASS_BRACE_STYLE, myCustomSettings.SPACE_BEFORE_CLASS_LBRACE,
                                      myCommonSettings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE);
    }
    else if (type1 instanceof JSAttributeListElementType && (type2 == JSTokenTypes.MODULE_KEYWORD || type2 == JSTokenTypes.NAMESPACE_KEYWORD)) {
      decoratorSpacing();
    }
    // Independent of the checks above: after the keyword there is one space, and any other pair is
    // handled as a block.
    if (type1 == JSTokenTypes.MODULE_KEYWORD || type1 == JSTokenTypes.NAMESPACE_KEYWORD) {
      forceSingleSpace(true);
    }
    else {
      processBlock();
    }
  }

  @Override
  protected void visitTypeScriptImportStatement(ASTNode node) {
    // The base import rules run first, then '=' in 'import x = require("m")' uses the assignment
    // operator setting.
    super.visitTypeScriptImportStatement(node);
    if (type1 == JSTokenTypes.EQ || type2 == JSTokenTypes.EQ) {
      setSingleSpace(myCommonSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
    }
  }
}
