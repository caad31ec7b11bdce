package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the elements of the JavaScript tree share: finding a declaration's name among its tokens, its
 * qualified name, whether it is global, its modifiers.
 */
public final class JSPsiImplUtils {
  /** The function with no substitution. */
  public static final com.intellij.util.Function<JSFunctionItem, com.intellij.javascript.JSFunctionWithSubstitutor> TO_FUNCTION_WITH_SUBSTITUTOR =
    function -> new com.intellij.javascript.JSFunctionWithSubstitutor(function, com.intellij.lang.javascript.psi.types.JSTypeSubstitutor.EMPTY);

  /** The function (none when null) with no substitution, as a collection. */
  public static final java.util.function.Function<JSFunctionItem, java.util.Collection<com.intellij.javascript.JSFunctionWithSubstitutor>>
    TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR = function -> function == null ? java.util.Collections.emptyList()
                                                                            : java.util.Collections.singletonList(TO_FUNCTION_WITH_SUBSTITUTOR.fun(function));

  /** The function a resolved element stands for: itself, a variable's or property's function value, a class's constructor. */
  @Nullable
  public static JSFunctionItem calculatePossibleFunction(@Nullable PsiElement resolved, @Nullable PsiElement methodExpression, boolean useConstructor) {
    // A function is taken as it is. After that come a property's function value and then any
    // initializer that is a function.
    if (resolved instanceof JSFunctionItem) return (JSFunctionItem)resolved;
    if (resolved instanceof com.intellij.lang.javascript.psi.JSProperty) return ((com.intellij.lang.javascript.psi.JSProperty)resolved).tryGetFunctionInitializer();
    if (resolved instanceof com.intellij.lang.javascript.psi.JSInitializerOwner) {
      JSExpression initializer = ((com.intellij.lang.javascript.psi.JSInitializerOwner)resolved).getInitializer();
      if (initializer instanceof JSFunctionItem) return (JSFunctionItem)initializer;
    }
    // A class stands for its constructor only when the caller asks for it. The constructor may
    // itself be null.
    if (useConstructor && resolved instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass) {
      return ((com.intellij.lang.javascript.psi.ecmal4.JSClass<?>)resolved).getConstructor();
    }
    return null;
  }

  /** The access the element's modifiers give (public for an element without modifiers). */
  @NotNull
  public static JSAttributeList.AccessType getAccessType(@NotNull com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement element) {
    JSAttributeList list = element instanceof com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner
                           ? ((com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner)element).getAttributeList() : null;
    // Without an attribute list, the access is PUBLIC. getExplicitAccessType gives null in that
    // case instead.
    return list != null ? list.getAccessType() : JSAttributeList.AccessType.PUBLIC;
  }

  public static boolean hasModifier(@Nullable com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner owner, @NotNull JSAttributeList.ModifierType modifier) {
    if (owner == null) return false;
    // An async function counts as ASYNC from its own flag, even when its attribute list does not
    // hold the modifier.
    if (modifier == JSAttributeList.ModifierType.ASYNC && owner instanceof JSFunction && ((JSFunction)owner).isAsync()) return true;
    JSAttributeList list = owner.getAttributeList();
    return list != null && list.hasModifier(modifier);
  }

  /** The text between the brackets of a computed name ("a" of "[a]"), or null. */
  @Nullable
  public static String getComputedPropertyNameWithoutBrackets(@NotNull com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner owner) {
    com.intellij.lang.ecmascript6.psi.ES6ComputedName name = owner.getComputedPropertyName();
    if (name == null) return null;
    String text = name.getText().trim();
    // "[ a ]" gives "a". Text that is not wrapped in brackets is returned trimmed but otherwise
    // unchanged.
    return text.startsWith("[") && text.endsWith("]") ? text.substring(1, text.length() - 1).trim() : text;
  }

  /** The "=>" of an arrow function, or null for other functions. */
  @Nullable
  public static ASTNode getFunctionArrowNode(@NotNull com.intellij.lang.javascript.psi.JSFunction function) {
    // Only a direct child "=>" counts, so the "=>" of an arrow function nested in the body is not
    // found.
    return function.getNode().findChildByType(com.intellij.lang.javascript.JSTokenTypes.EQGT);
  }

  /** The type its written type annotation gives (a function's return type), or null where it has none. */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSType getTypeFromDeclaration(@NotNull com.intellij.lang.javascript.psi.JSElement element) {
    // An element that owns a type declaration is asked for it first. Only other functions fall
    // back to their return type annotation.
    com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration declaration =
      element instanceof com.intellij.lang.javascript.psi.JSTypeDeclarationOwner
      ? ((com.intellij.lang.javascript.psi.JSTypeDeclarationOwner)element).getTypeElement()
      : element instanceof com.intellij.lang.javascript.psi.JSFunction
        ? ((com.intellij.lang.javascript.psi.JSFunction)element).getReturnTypeElement() : null;
    return declaration == null ? null : declaration.getJSType();
  }

  /** The outermost parenthesized expression around the expression ("((e))" for e), else the expression itself. */
  @NotNull
  public static JSExpression getTopmostParenthesizedOrSelf(@NotNull JSExpression expression) {
    JSExpression result = expression;
    while (result.getParent() instanceof com.intellij.lang.javascript.psi.JSParenthesizedExpression) {
      result = (JSExpression)result.getParent();
    }
    return result;
  }

  /** The expression an arrow function returns when its body is an expression ("x => ({a: 1})" gives "({a: 1})"), else null. */
  @Nullable
  public static JSExpression tryGetArrowFunctionReturnExpression(@NotNull JSFunction function) {
    // An arrow function with a block body has no expression body, and neither does any other kind
    // of function.
    if (!function.isArrowFunction() || function.getBlock() != null) return null;
    boolean afterArrow = false;
    for (ASTNode child = function.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // Everything before "=>", including the parameters and their default values, is skipped. The
      // first expression after "=>" is the body.
      if (child.getElementType() == JSTokenTypes.EQGT) afterArrow = true;
      else if (afterArrow && child.getPsi() instanceof JSExpression) return (JSExpression)child.getPsi();
    }
    return null;
  }

  /** The one expression a function returns: an arrow function's expression body, or the value of its only return statement. */
  @Nullable
  public static JSExpression getReturnedExpressionIfSingle(@NotNull JSFunction function) {
    JSExpression arrowResult = tryGetArrowFunctionReturnExpression(function);
    if (arrowResult != null) return arrowResult;
    com.intellij.lang.javascript.psi.JSBlockStatement block = function.getBlock();
    if (block == null) return null;
    java.util.List<com.intellij.lang.javascript.psi.JSReturnStatement> returns = new java.util.ArrayList<>();
    // Nested function expressions and declarations are not descended into, so their return
    // statements are not counted.
    block.accept(new com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor() {
      @Override public void visitJSFunctionExpression(com.intellij.lang.javascript.psi.JSFunctionExpression node) { }
      @Override public void visitJSFunctionDeclaration(JSFunction node) { }
      @Override public void visitJSReturnStatement(com.intellij.lang.javascript.psi.JSReturnStatement node) { returns.add(node); }
    });
    // There must be exactly one return statement. A single "return;" still gives null, because it
    // has no expression.
    return returns.size() == 1 ? returns.get(0).getExpression() : null;
  }

  /** The value at the end of a chain of assignments in the initializer ("c" of "var a = b = c"). */
  @Nullable
  public static JSExpression getRightmostInitializer(@NotNull com.intellij.lang.javascript.psi.JSInitializerOwner owner) {
    return getRightmost(owner.getInitializer());
  }

  /** The value at the end of the chain of assignments the definition is the left side of. */
  @Nullable
  public static JSExpression getRightmostOperand(@NotNull com.intellij.lang.javascript.psi.JSDefinitionExpression definition) {
    PsiElement parent = definition.getParent();
    // This is null when the definition's parent is not an assignment.
    return parent instanceof com.intellij.lang.javascript.psi.JSAssignmentExpression
           ? getRightmost(((com.intellij.lang.javascript.psi.JSAssignmentExpression)parent).getROperand()) : null;
  }

  @Nullable
  private static JSExpression getRightmost(@Nullable JSExpression expression) {
    // The chain is followed through right operands, so "a = b = c" gives c.
    while (expression instanceof com.intellij.lang.javascript.psi.JSAssignmentExpression) {
      expression = ((com.intellij.lang.javascript.psi.JSAssignmentExpression)expression).getROperand();
    }
    return expression;
  }

  /** Whether the variable is declared in a for-in/for-of header ("for (const x of xs)"). */
  public static boolean isForStatementDeclaration(@NotNull com.intellij.lang.javascript.psi.JSVariable variable) {
    PsiElement statement = variable.getParent();
    return statement instanceof com.intellij.lang.javascript.psi.JSVarStatement &&
           statement.getParent() instanceof com.intellij.lang.javascript.psi.JSForInStatement;
  }

  /** The name token of a function's node. */
  @Nullable
  public static ASTNode findNameIdentifierOfFunction(@NotNull ASTNode function) {
    return findNameIdentifier(function);
  }

  /** The name token of a function's node, none for a function with no name of its own ("function () {}"). */
  @Nullable
  public static ASTNode findNameIdentifierOfFunction(@NotNull ASTNode function, boolean ownNameOnly) {
    return findNameIdentifier(function);
  }

  /** The "construct" function of the object literal passed where the element's value is made ("X.extend({construct: ...})"). */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSFunctionExpression findConstructsFunction(@NotNull PsiElement element) {
    JSExpression initializer = element instanceof com.intellij.lang.javascript.psi.JSInitializerOwner
                               ? ((com.intellij.lang.javascript.psi.JSInitializerOwner)element).getInitializer() : null;
    if (!(initializer instanceof com.intellij.lang.javascript.psi.JSCallExpression)) return null;
    // The first object literal argument whose "construct" property is a function expression wins.
    // Other arguments are skipped.
    for (JSExpression argument : ((com.intellij.lang.javascript.psi.JSCallExpression)initializer).getArguments()) {
      if (!(argument instanceof com.intellij.lang.javascript.psi.JSObjectLiteralExpression)) continue;
      com.intellij.lang.javascript.psi.JSProperty construct = ((com.intellij.lang.javascript.psi.JSObjectLiteralExpression)argument).findProperty("construct");
      JSExpression value = construct != null ? construct.getValue() : null;
      if (value instanceof com.intellij.lang.javascript.psi.JSFunctionExpression) return (com.intellij.lang.javascript.psi.JSFunctionExpression)value;
    }
    return null;
  }

  /** The first statement of a function's body, or null. */
  @Nullable
  public static PsiElement findFirstFunctionStatement(@NotNull JSFunction function) {
    com.intellij.lang.javascript.psi.JSBlockStatement block = function.getBlock();
    if (block == null) return null;
    // Braces, white space and comments in the block are skipped. An arrow function with an
    // expression body has no block and gives null.
    for (PsiElement child = block.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.lang.javascript.psi.JSStatement) return child;
    }
    return null;
  }

  /** The function a member stands for: the function itself, or a property's function value. */
  @Nullable
  public static JSFunction getPossibleFunction(@Nullable PsiElement element) {
    if (element instanceof JSFunction) return (JSFunction)element;
    if (element instanceof com.intellij.lang.javascript.psi.JSProperty) return ((com.intellij.lang.javascript.psi.JSProperty)element).tryGetFunctionInitializer();
    return null;
  }

  /** Whether one of the elements is equivalent to the element. */
  public static <T extends PsiElement> boolean containsEquivalent(@NotNull java.util.Collection<? extends T> elements, @Nullable T element) {
    // Candidates are compared with isEquivalentTo, not equals, so different elements standing for
    // the same declaration match.
    for (T candidate : elements) if (candidate.isEquivalentTo(element)) return true;
    return false;
  }

  public static <T extends PsiElement> boolean containsEquivalent(@NotNull T[] elements, @Nullable T element) {
    return containsEquivalent(java.util.Arrays.asList(elements), element);
  }

  /** The element navigation goes to: the element itself. */
  @NotNull
  public static PsiElement findTopLevelNavigatableElement(@NotNull PsiElement element) {
    return element;
  }

  /** Whether the expression names a well-known symbol ("Symbol.iterator"). */
  public static boolean isSymbolRef(@Nullable JSExpression expression) {
    // Any reference qualified by the text "Symbol" matches, including "Symbol.foo".
    // "window.Symbol.iterator" does not match, because its qualifier's text is "window.Symbol".
    return expression instanceof com.intellij.lang.javascript.psi.JSReferenceExpression &&
           ((com.intellij.lang.javascript.psi.JSReferenceExpression)expression).getQualifier() != null &&
           "Symbol".equals(((com.intellij.lang.javascript.psi.JSReferenceExpression)expression).getQualifier().getText());
  }

  /** The keywords before a declaration's name that say what it declares (skipped when a name follows them). */
  private static final TokenSet DECLARATION_KEYWORDS = TokenSet.create(
    JSTokenTypes.FUNCTION_KEYWORD, JSTokenTypes.CLASS_KEYWORD, JSTokenTypes.INTERFACE_KEYWORD, JSTokenTypes.ENUM_KEYWORD,
    JSTokenTypes.NAMESPACE_KEYWORD, JSTokenTypes.MODULE_KEYWORD, JSTokenTypes.TYPE_KEYWORD, JSTokenTypes.GET_KEYWORD,
    JSTokenTypes.SET_KEYWORD, JSTokenTypes.ASYNC_KEYWORD, JSTokenTypes.STATIC_KEYWORD, JSTokenTypes.MULT, JSTokenTypes.CONST_KEYWORD,
    JSTokenTypes.DECLARE_KEYWORD, JSTokenTypes.ABSTRACT_KEYWORD, JSTokenTypes.EXPORT_KEYWORD, JSTokenTypes.DEFAULT_KEYWORD,
    JSTokenTypes.GLOBAL_KEYWORD, JSTokenTypes.OPAQUE_KEYWORD, JSTokenTypes.SHARP, JSTokenTypes.DOT_DOT_DOT, JSTokenTypes.NEW_KEYWORD);
  /** Tokens after which a declaration has no name any more. */
  private static final TokenSet NAME_END = TokenSet.create(
    JSTokenTypes.LPAR, JSTokenTypes.LBRACE, JSTokenTypes.EQ, JSTokenTypes.COLON, JSTokenTypes.LT, JSTokenTypes.EXTENDS_KEYWORD,
    JSTokenTypes.IMPLEMENTS_KEYWORD, JSTokenTypes.SEMICOLON, JSTokenTypes.EQGT, JSTokenTypes.QUEST, JSTokenTypes.EXCL);

  private JSPsiImplUtils() { }

  /** The token (or computed name) that names the declaration of the node; null when it has none. */
  @Nullable
  public static ASTNode findNameIdentifier(@NotNull ASTNode node) {
    // The search looks through the node's own children for the name. White space, comments and the
    // attribute list are passed over.
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      if (type == JSTokenTypes.WHITE_SPACE || JSTokenTypes.COMMENTS.contains(type) || type == JSStubElementTypes.ATTRIBUTE_LIST) continue;
      // A token that ends the header means there is no name. The "(" of "function (a) {}" makes
      // the function anonymous.
      if (NAME_END.contains(type)) return null;
      // "class" before no name is an anonymous class's keyword, not its name
      if (DECLARATION_KEYWORDS.contains(type) && (type == JSTokenTypes.FUNCTION_KEYWORD || isNameStart(nextToken(child)) ||
                                                  type == JSTokenTypes.CLASS_KEYWORD && node.getPsi() instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass)) {
        // "function" is always skipped, and so is a class's "class". Other declaration keywords
        // are skipped only when a name may follow, so "get x()" is named x.
        continue;
      }
      if (type == JSTokenTypes.IDENTIFIER || JSKeywordSets.isKeyword(type) || JSTokenTypes.STRING_LITERALS.contains(type) ||
          type == JSTokenTypes.NUMERIC_LITERAL || type == ES6ElementTypes.COMPUTED_NAME) {
        // A name can be an identifier, a keyword used as a name, a string or number literal such
        // as "'a-b'", or a computed name.
        return child;
      }
      // Any other composite child ends the search, because the name always comes before nested
      // elements.
      if (!(child instanceof LeafElement)) return null;
    }
    return null;
  }

  @Nullable
  private static ASTNode nextToken(ASTNode node) {
    // White space and comments are skipped. The result is null at the end of the siblings.
    ASTNode next = node.getTreeNext();
    while (next != null && (next.getElementType() == JSTokenTypes.WHITE_SPACE || JSTokenTypes.COMMENTS.contains(next.getElementType()))) {
      next = next.getTreeNext();
    }
    return next;
  }

  private static boolean isNameStart(@Nullable ASTNode node) {
    if (node == null) return false;
    IElementType type = node.getElementType();
    // A following declaration keyword also counts. In "export default function f", each keyword is
    // skipped in turn until f.
    return type == JSTokenTypes.IDENTIFIER || JSKeywordSets.isKeyword(type) || JSTokenTypes.STRING_LITERALS.contains(type) ||
           type == JSTokenTypes.NUMERIC_LITERAL || type == ES6ElementTypes.COMPUTED_NAME || DECLARATION_KEYWORDS.contains(type);
  }

  /** The name given by the name token: a string's content without its quotes, the text of others. */
  @Nullable
  public static String getNameFromIdentifier(@Nullable ASTNode identifier) {
    if (identifier == null) return null;
    String text = identifier.getText();
    // "'a-b'" gives a-b. An unterminated "'ab" loses only its opening quote and gives ab. A lone
    // quote is shorter than two characters and stays as it is.
    if (JSTokenTypes.STRING_LITERALS.contains(identifier.getElementType()) && text.length() >= 2) {
      return text.substring(1, text.length() - (text.endsWith(text.substring(0, 1)) ? 1 : 0));
    }
    return text;
  }

  /** The declaration's name. */
  @Nullable
  public static String getName(@NotNull ASTNode node) {
    return getNameFromIdentifier(findNameIdentifier(node));
  }

  /** Renames the declaration of the node: its name token gets the new text. */
  public static void setName(@NotNull ASTNode node, @NotNull String name) {
    ASTNode identifier = findNameIdentifier(node);
    // Only a leaf name token can take new text. A computed name "[k]" or a missing name throws
    // IncorrectOperationException.
    if (!(identifier instanceof com.intellij.psi.impl.source.tree.LeafPsiElement)) throw new IncorrectOperationException("No name to change in " + node.getElementType());
    ((com.intellij.psi.impl.source.tree.LeafPsiElement)identifier).replaceWithText(name);
  }

  /**
   * The name with those of the namespaces and classes the declaration is in ("A.B.name"); a declaration
   * inside a function is known by its name alone.
   */
  @Nullable
  public static String getQualifiedName(@NotNull JSQualifiedNamedElement element) {
    String name = element.getName();
    if (name == null) return null;
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      // The first function going up the tree decides, so a class declared inside a function is
      // known by its name alone.
      if (parent instanceof JSFunction) return name;
      if (parent instanceof TypeScriptModule || parent instanceof JSClass) {
        String qualifier = ((JSQualifiedNamedElement)parent).getQualifiedName();
        // Nesting comes from the parent's own qualified name, so class B in namespace A gives
        // "A.B.name". A parent without a qualified name gives the plain name.
        return qualifier == null ? name : qualifier + "." + name;
      }
    }
    return name;
  }

  /** Whether two packages (dotted names; null is the top-level package) differ. */
  public static boolean differentPackageName(@Nullable String packageName, @Nullable String otherPackageName) {
    // Null and "" count as the same, top-level, package.
    return !com.intellij.openapi.util.text.StringUtil.notNullize(packageName).equals(com.intellij.openapi.util.text.StringUtil.notNullize(otherPackageName));
  }

  /**
   * Whether the declaration is global: directly in a script that is no module (also a "let" or
   * "const" there), or in TypeScript's "declare global".
   */
  public static boolean isGlobalDeclaration(@NotNull JSQualifiedNamedElement element) {
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      // On reaching the file, the declaration is global unless the file is strictly a module.
      if (parent instanceof JSFile) return !((JSFile)parent).getModuleStatus().isStrictlyModule();
      // A TypeScript namespace makes its declarations global only when it carries the "global"
      // keyword, as in "declare global".
      if (parent instanceof TypeScriptModule) return parent.getNode().findChildByType(JSTokenTypes.GLOBAL_KEYWORD) != null;
      // A function, class, block, class field statement or non-JavaScript element between the
      // declaration and the file makes it local.
      if (parent instanceof JSFunction || parent instanceof JSClass || parent instanceof JSBlockStatement ||
          !(parent instanceof JSElement) || parent.getNode().getElementType() == JSElementTypes.FIELD_STATEMENT) {
        return false;
      }
      // Only var statements and destructuring wrappers may lie between the declaration and the
      // file. Anything else makes it not global.
      if (!(parent instanceof JSVarStatement) && parent.getNode().getElementType() != JSElementTypes.DESTRUCTURING_ELEMENT &&
          !JSElementTypes.DESTRUCTURING_CONTAINERS.contains(parent.getNode().getElementType()) &&
          parent.getNode().getElementType() != JSElementTypes.DESTRUCTURING_PROPERTY &&
          parent.getNode().getElementType() != JSElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY) {
        return false;
      }
    }
    // An element that is not in a file is not global.
    return false;
  }

  /** Whether the function is a class's constructor. */
  public static boolean isConstructor(@NotNull JSFunction function) {
    // The function must be a direct child of a class, so a "constructor" method of an object
    // literal does not count.
    return "constructor".equals(function.getName()) && function.getParent() instanceof JSClass;
  }

  /** The attribute list that is the node's child. */
  @Nullable
  public static JSAttributeList findAttributeList(@NotNull ASTNode node) {
    // Only a direct child of the node is found, never an attribute list of nested code.
    ASTNode list = node.findChildByType(JSStubElementTypes.ATTRIBUTE_LIST);
    return list == null ? null : (JSAttributeList)list.getPsi();
  }

  /** Whether the node has a child token of the type (before its body, where a modifier or a keyword stands). */
  public static boolean hasChildToken(@NotNull ASTNode node, @NotNull IElementType type) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType childType = child.getElementType();
      if (childType == type) return true;
      // The search stops at the body, so tokens inside nested code do not count.
      if (childType == JSElementTypes.BLOCK_STATEMENT || childType == JSTokenTypes.LBRACE) return false;
    }
    return false;
  }

  /** The PSI of the node's first child of one of the types. */
  @Nullable
  public static <T> T findChild(@NotNull ASTNode node, @NotNull TokenSet types, @NotNull Class<T> aClass) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) {
        // A child of a matching type whose PSI is not of the class is skipped, and the search goes
        // on.
        PsiElement psi = child.getPsi();
        if (aClass.isInstance(psi)) return aClass.cast(psi);
      }
    }
    return null;
  }

  /** The declaration the expression's value initializes: the variable of "var x = EXPR", the property of "{x: EXPR}"; else null. */
  @Nullable
  public static com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement getInitializedElement(@NotNull JSExpression expression) {
    PsiElement parent = expression.getParent();
    // The identity check makes sure the expression is the initializer itself, not another child of
    // the variable.
    if (parent instanceof com.intellij.lang.javascript.psi.JSVariable && ((com.intellij.lang.javascript.psi.JSVariable)parent).getInitializer() == expression) {
      return (com.intellij.lang.javascript.psi.JSVariable)parent;
    }
    // A property counts only when it is also a qualified named element and the expression is its
    // value.
    if (parent instanceof com.intellij.lang.javascript.psi.JSProperty && parent instanceof com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
        && ((com.intellij.lang.javascript.psi.JSProperty)parent).getValue() == expression) {
      return (com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement)parent;
    }
    return null;
  }

  /** The previous sibling that is no white space, or null. */
  @Nullable
  public static PsiElement getPrevSiblingIgnoreWhitespace(@NotNull PsiElement element) {
    // Comments are not skipped here, unlike in findPrevCodeElement.
    PsiElement prev = element.getPrevSibling();
    while (prev instanceof com.intellij.psi.PsiWhiteSpace) prev = prev.getPrevSibling();
    return prev;
  }

  /** The end-of-line comment after the element on the element's last line (only white space without a line break between), or null. */
  @Nullable
  public static PsiElement findTrailingEndOfLineComment(@NotNull PsiElement element) {
    PsiElement next = element.getNextSibling();
    // Only one white space sibling without a line break is skipped. After a line break, the
    // comment belongs to the next line.
    if (next instanceof com.intellij.psi.PsiWhiteSpace && !next.textContains('\n')) next = next.getNextSibling();
    return next instanceof com.intellij.psi.PsiComment &&
           next.getNode().getElementType() == com.intellij.lang.javascript.JSTokenTypes.END_OF_LINE_COMMENT ? next : null;
  }

  /** The previous sibling that is code: no white space, no comment; or null. */
  @Nullable
  public static PsiElement findPrevCodeElement(@NotNull PsiElement element) {
    PsiElement prev = element.getPrevSibling();
    while (prev instanceof com.intellij.psi.PsiWhiteSpace || prev instanceof com.intellij.psi.PsiComment) prev = prev.getPrevSibling();
    return prev;
  }

  /** The function around the element, arrow functions skipped (they keep the enclosing function's this and super), or null. */
  @Nullable
  public static JSFunction getParentFunctionThroughLambdas(@Nullable PsiElement element) {
    JSFunction function = com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, JSFunction.class);
    while (function != null && function.isArrowFunction()) function = com.intellij.psi.util.PsiTreeUtil.getParentOfType(function, JSFunction.class);
    return function;
  }

  /** The access modifier written on the declaration ("private x" of a constructor's parameter), or null. */
  @Nullable
  public static JSAttributeList.AccessType getExplicitAccessType(@NotNull com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner owner) {
    JSAttributeList list = owner.getAttributeList();
    // This is null when no access modifier is written, where getAccessType would give PUBLIC.
    return list == null ? null : list.getExplicitAccessType();
  }

  public static boolean hasModifier(@Nullable JSAttributeList list, @NotNull JSAttributeList.ModifierType modifier) {
    return list != null && list.hasModifier(modifier);
  }

  /** The element's name, or the text of its computed name ("[key]" with brackets, else "key"); null when it has neither. */
  @Nullable
  public static String getNameOrComputedPropertyName(@NotNull com.intellij.lang.javascript.psi.JSNamedElement element, boolean withBrackets) {
    String name = element.getName();
    // A plain name wins, and the computed name is used only when there is no plain name.
    if (name != null || !(element instanceof com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner)) return name;
    String computed = getComputedPropertyNameWithoutBrackets((com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner)element);
    return computed == null || !withBrackets ? computed : "[" + computed + "]";
  }

  /** Whether the element is code embedded in markup (a JSX or template attribute's expression). */
  /** Whether the element is embedded content that holds one type only (a type written inside another language's text). */
  public static boolean isEmbeddedTypeContext(@Nullable PsiElement element) {
    // The content must have exactly one child, and that child must be a TypeScript type.
    return element instanceof com.intellij.lang.javascript.psi.JSEmbeddedContent && element.getChildren().length == 1 &&
           element.getChildren()[0] instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
  }

  /** The first of the comments just before the element (up to a blank line), else the element itself. */
  @NotNull
  public static PsiElement findLeadingCommentOrSelf(@NotNull PsiElement element) {
    PsiElement result = element;
    for (PsiElement prev = element.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      if (prev instanceof com.intellij.psi.PsiComment) result = prev;
      else if (!(prev instanceof com.intellij.psi.PsiWhiteSpace) || prev.getText().chars().filter(c -> c == '\n').count() > 1) break;
    }
    return result;
  }

  public static boolean isEmbeddedExpressionContent(@Nullable PsiElement element) {
    return element instanceof com.intellij.lang.javascript.psi.JSEmbeddedContent;
  }

  public static boolean isGetterOrSetter(@NotNull JSFunction function) {
    return function.isGetProperty() || function.isSetProperty();
  }

  /** The function the element stands for: the function itself, a property's or variable's function value; null when none. */
  @Nullable
  public static JSFunctionItem getPossibleFunctionItem(@Nullable PsiElement element) {
    // A function item is taken as it is. After that comes a function initializer, and then
    // getPossibleFunction's rules.
    if (element instanceof JSFunctionItem) return (JSFunctionItem)element;
    if (element instanceof com.intellij.lang.javascript.psi.JSInitializerOwner) {
      JSExpression initializer = ((com.intellij.lang.javascript.psi.JSInitializerOwner)element).getInitializer();
      if (initializer instanceof JSFunctionItem) return (JSFunctionItem)initializer;
    }
    return getPossibleFunction(element);
  }

  /** Whether the element is a directive for the compiler (a string statement such as "use strict"; an ActionScript import), not code. */
  public static boolean isCompilerDirectiveStatement(@Nullable PsiElement element) {
    if (element instanceof com.intellij.lang.javascript.psi.ecmal4.JSImportStatement) return true;
    if (!(element instanceof com.intellij.lang.javascript.psi.JSExpressionStatement)) return false;
    com.intellij.lang.javascript.psi.JSExpression expression = ((com.intellij.lang.javascript.psi.JSExpressionStatement)element).getExpression();
    // Any statement that is only a quoted literal counts, not just "use strict".
    return expression instanceof com.intellij.lang.javascript.psi.JSLiteralExpression &&
           ((com.intellij.lang.javascript.psi.JSLiteralExpression)expression).isQuotedLiteral();
  }

  /** The siblings from first to last (both included; up to the end when last is not after first). */
  @NotNull
  public static java.util.List<PsiElement> getSiblingsForward(@NotNull PsiElement first, @NotNull PsiElement last) {
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    for (PsiElement e = first; e != null; e = e.getNextSibling()) {
      result.add(e);
      // Siblings are compared by identity. When last is never reached, every sibling up to the end
      // is included.
      if (e == last) break;
    }
    return result;
  }

  /** The function's body: its block, or the expression of an arrow function written with one; null for a signature. */
  @Nullable
  public static JSElement getFunctionBody(@NotNull JSFunction function) {
    JSElement block = function.getBlock();
    if (block != null || !function.isArrowFunction()) return block;
    PsiElement last = function.getLastChild();
    while (last != null && !(last instanceof JSExpression)) last = last.getPrevSibling();
    // This is null when no expression child is found.
    return (JSExpression)last;
  }

  /** Whether the expression must be put in parentheses to be an arrow function's body: an object literal would be a block. */
  public static boolean parensAroundArrowFunctionBodyRequired(@Nullable JSExpression expression) {
    return expression instanceof com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
  }

  /**
   * Whether an arrow function made with these parameters needs them in parentheses: anything but one plain parameter (no type,
   * default, rest or destructuring) of a function without type parameters or return type.
   */
  public static boolean parensAroundArrowFunctionParametersRequired(@NotNull com.intellij.lang.javascript.psi.JSParameterList parameterList,
                                                                   @NotNull JSFunction function) {
    com.intellij.lang.javascript.psi.JSParameterListElement[] parameters = parameterList.getParameters();
    // Anything other than exactly one parameter, or any return type annotation, needs parentheses.
    if (parameters.length != 1 || function.getReturnTypeElement() != null) return true;
    if (function instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner &&
        ((com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner)function).getTypeParameters().length > 0) return true;
    String name = parameters[0].getName();
    // A plain parameter's text equals its name. "x: number", "x = 1", "...x" and "{a}" differ from
    // their names, so they need parentheses.
    return name == null || !name.equals(parameters[0].getText());
  }

  /** The qualified name of the namespace the declaration belongs to ("a.b" of "a.b.c"), or null. */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSQualifiedName getNamespace(@NotNull PsiElement element) {
    return JSDeclarationImplUtil.getNamespace(element);
  }

  /** The computed name ("[expr]") of a variable's node (a field "[key]: T"), or null; with the brackets or only the expression. */
  @Nullable
  public static ASTNode getComputedNameOfVariable(@NotNull ASTNode variable, boolean withBrackets) {
    ASTNode computed = variable.findChildByType(com.intellij.lang.ecmascript6.ES6ElementTypes.COMPUTED_NAME);
    if (computed == null || withBrackets) return computed;
    for (ASTNode child = computed.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // Without brackets, this is the inner expression of "[expr]". A computed name without an
      // expression falls back to the whole node.
      if (child.getPsi() instanceof com.intellij.lang.javascript.psi.JSExpression) return child;
    }
    return computed;
  }

  /** The node that names a variable without a plain name: the string or number literal of "'a-b': T" (from its first child on), or null. */
  @Nullable
  public static ASTNode findFallbackNameIdentifierOfVariable(@Nullable ASTNode firstChild) {
    for (ASTNode child = firstChild; child != null; child = child.getTreeNext()) {
      com.intellij.psi.tree.IElementType type = child.getElementType();
      if (com.intellij.lang.javascript.JSTokenTypes.STRING_LITERALS.contains(type) || type == com.intellij.lang.javascript.JSTokenTypes.NUMERIC_LITERAL) {
        return child;
      }
      // A literal expression wrapper gives its token, the same as a bare string or number token.
      if (type == com.intellij.lang.javascript.JSElementTypes.LITERAL_EXPRESSION) return child.getFirstChildNode();
      // "=" or ":" ends the search, since what follows is a value or a type, not a name.
      if (type == com.intellij.lang.javascript.JSTokenTypes.EQ || type == com.intellij.lang.javascript.JSTokenTypes.COLON) return null;
    }
    return null;
  }

  /** The reference of the class: the reference itself, else the first such one among those a multi-reference joins; else null. */
  @Nullable
  public static <T> T findReferenceOfClass(@Nullable com.intellij.psi.PsiReference reference, @NotNull Class<T> aClass) {
    if (aClass.isInstance(reference)) return aClass.cast(reference);
    if (reference instanceof com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference) {
      // Only one level of a multi-reference is searched, and the first match in order wins.
      for (com.intellij.psi.PsiReference each : ((com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference)reference).getReferences()) {
        if (aClass.isInstance(each)) return aClass.cast(each);
      }
    }
    return null;
  }

  /** The next sibling that is code (no white space, no comment), or null. */
  @Nullable
  public static PsiElement findNextCodeElement(@NotNull PsiElement element) {
    PsiElement next = element.getNextSibling();
    while (next instanceof com.intellij.psi.PsiWhiteSpace || next instanceof com.intellij.psi.PsiComment) next = next.getNextSibling();
    return next;
  }

  /** The value assigned to (or initializing) the definition or declaration of the node; null where it has none. */
  @Nullable
  public static JSExpression getInitializer(@NotNull ASTNode node) {
    PsiElement psi = node.getPsi();
    return psi instanceof com.intellij.lang.javascript.psi.JSInitializerOwner
           ? ((com.intellij.lang.javascript.psi.JSInitializerOwner)psi).getInitializer() : null;
  }
}
