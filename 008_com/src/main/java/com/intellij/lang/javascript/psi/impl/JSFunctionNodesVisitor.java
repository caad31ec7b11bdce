/*
 * Walks the syntax tree of one function body and records, per unqualified name, whether it is
 * declared as a parameter, declared as a variable, read, used in an optional-style test, or
 * returned through `new` of the function's own name. Optional-style tests are ||, &&, !, typeof,
 * if conditions, comparisons with undefined, property values and call arguments. Nested functions
 * are appended to a caller-supplied list, and the types of returned and yielded expressions
 * accumulate in another caller-supplied list. After the walk, summarizeNamesUsages copies the
 * per-name flags into the cached data, and getReturnTypeFromEvaluated combines the collected types
 * into one return type.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSRecursiveNodeVisitor;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSYieldExpression;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIterableComponentTypeImpl;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TObjectIntHashMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects per-name usage flags while the recursive visitor walks the function's nodes; its
 * results are read only through summarizeNamesUsages and getReturnTypeFromEvaluated.
 */
public class JSFunctionNodesVisitor extends JSRecursiveNodeVisitor {
  private final JSFunctionBaseImpl myBase;
  private final JSFunctionCachedData myCachedData;
  /**
   * Receives every nested function expression, declaration and function property met during the
   * walk.
   */
  private final List<? super JSFunction> myNestedFuns;
  /**
   * Grows as return and yield expressions are visited, and addReturnTypeFromEvaluated may append a
   * void type to it.
   */
  private final List<JSType> myEvaluatedReturnTypes;
  /**
   * Insertion-ordered, so summarizeNamesUsages handles names in the order they were first seen.
   */
  private final LinkedHashMap<String, UnqualifiedNamesUsages> myUnqualifiedNamesUsages;

  /**
   * Flags gathered for one name across the whole walk; they are combined only at summary time, so
   * the order of declaration and use in the source does not matter.
   */
  private static class UnqualifiedNamesUsages {
    boolean hasDeclaredParameter;
    boolean hasDeclaredVariable;
    boolean isReferenced;
    boolean isOptionalCandidate;
    boolean isReturnedInNew;
  }

  public JSFunctionNodesVisitor(JSFunctionBaseImpl base,
                                JSFunctionCachedData cachedData,
                                List<? super JSFunction> nestedFuns,
                                List<JSType> evaluatedReturnTypes) {
    myBase = base;
    myCachedData = cachedData;
    myNestedFuns = nestedFuns;
    myEvaluatedReturnTypes = evaluatedReturnTypes;
    myUnqualifiedNamesUsages = new LinkedHashMap<>();
  }

  /**
   * Left empty without calling super, so nothing inside an attribute list is walked or recorded.
   */
  @Override
  public void visitAttributeList(final ASTNode node) {
  }

  @Override
  public void visitDocComment(final ASTNode node) {
  }

  /**
   * Routes the pattern through the generic visitElement instead of
   * super.visitDestructuringParameter, so its children are walked like ordinary elements.
   */
  @Override
  protected void visitDestructuringParameter(ASTNode node) {
    super.visitElement(node);
  }

  /**
   * Falls back to the first child when no name identifier is found; super is not called, so
   * nothing beneath the parameter is walked here.
   */
  @Override
  public void visitParameter(final ASTNode node) {
    ASTNode child = JSParameterImpl.findParameterNameIdentifier(node);
    if (child == null) child = node.getFirstChildNode();
    final UnqualifiedNamesUsages nameUsages = getOrCreateUnqualifiedNameUsages(child.getText());
    nameUsages.hasDeclaredParameter = true;
  }

  @Override
  public void visitVariable(final ASTNode node) {
    // The super call comes first, so names read in the variable's subtree are recorded along with
    // the declaration.
    super.visitVariable(node);
    ASTNode child = JSVariableBaseImpl.findVariableNameIdentifier(node);
    if (child != null) {
      final UnqualifiedNamesUsages nameUsages = getOrCreateUnqualifiedNameUsages(child.getText());
      nameUsages.hasDeclaredVariable = true;
    }
  }

  @Override
  public void visitReferenceExpression(final ASTNode node) {
    // References with an expression child, such as `a.b`, or outside plain JS are left to the base
    // visitor and are not recorded as unqualified names.
    if (node.findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS) != null || !JSFunctionBaseImpl.isInJS(node)) {
      super.visitReferenceExpression(node); // Do not optimize too complex reference expressions
      return;
    }

    final ASTNode n = node.getFirstChildNode();
    // A lone leaf child, as in `foo`, marks that exact text as referenced.
    if (n != null && n.getTreeNext() == null) {
      final String nodeText = n.getText();
      final UnqualifiedNamesUsages nameUsages = getOrCreateUnqualifiedNameUsages(nodeText);
      nameUsages.isReferenced = true;
    } else {
      super.visitReferenceExpression(node); // Do not optimize too complex reference expressions
    }
  }

  @Override
  public void visitThisExpression(ASTNode node) {
    // Read later by summarizeNamesUsages when deciding constructorCanBeInvokedWithoutNew, so the
    // walk must finish before the summary.
    myCachedData.referencesThis = true;
  }

  @Override
  public void visitFunctionExpression(final ASTNode node) {
    // No super call, so the walk does not go on into the nested function's children from here.
    myNestedFuns.add((JSFunction)node.getPsi());
  }

  @Override
  public void visitFunctionDeclaration(final ASTNode node) {
    myNestedFuns.add((JSFunction)node.getPsi());
    // The nested function's own name counts as a local declaration in this scope, which keeps it
    // out of referencedVariableNames.
    final ASTNode child = JSPsiImplUtils.findNameIdentifierOfFunction(node);
    if (child != null) {
      final UnqualifiedNamesUsages nameUsages = getOrCreateUnqualifiedNameUsages(child.getText());
      nameUsages.hasDeclaredVariable = true;
    }
  }

  @Override
  public void visitFunctionProperty(final ASTNode node) {
    myNestedFuns.add((JSFunction)node.getPsi());
  }

  @Override
  public void visitBinaryExpression(final ASTNode node) {
    // `a || b` and `a && b` mark their first operand as optional, and possibly the second operand
    // too (see addRef).
    ASTNode child = node.findChildByType(JSTokenTypes.OROR);
    if (child != null) {
      addRef(node);
    } else {
      child = node.findChildByType(JSTokenTypes.ANDAND);
      if (child != null) {
        addRef(node);
      } else {
        final ASTNode childByType = node.findChildByType(JSTokenTypes.EQUALITY_OPERATIONS);
        if (childByType != null) {
          // Searches for an operand after the equality operator: in `x === undefined` the right
          // side holds undefined, so x is marked through addRef; in `undefined == y` the left side
          // does, so y is marked.
          final ASTNode rightAHand = node.findChildByType(JSVariableBaseImpl.IDENTIFIER_TOKENS_SET, childByType);

          if (rightAHand != null) {
            if (rightAHand.findChildByType(JSTokenTypes.UNDEFINED_KEYWORD) != null) {
              addRef(node);
            } else {
              final ASTNode leftAHand = node.findChildByType(JSVariableBaseImpl.IDENTIFIER_TOKENS_SET);
              if (leftAHand != null &&
                  leftAHand.findChildByType(JSTokenTypes.UNDEFINED_KEYWORD) != null) {
                addExpr(rightAHand);
              }
            }
          }
        }
      }
    }

    // Reached on every branch, so the operands of the expression are always walked.
    super.visitBinaryExpression(node);
  }

  @Override
  public void visitPrefixExpression(final ASTNode node) {
    // Both `typeof x` and `!x` mark x as an optional candidate.
    ASTNode child = node.findChildByType(JSTokenTypes.TYPEOF_KEYWORD);
    if (child == null) {
      child = node.findChildByType(JSTokenTypes.EXCL);
    }
    if (child != null) {
      addRef(node);
    }

    super.visitPrefixExpression(node);
  }

  @Override
  public void visitIfStatement(final ASTNode node) {
    // Marks the first identifier-like child of the statement, as in `if (x)`.
    addRef(node);
    super.visitIfStatement(node);
  }

  @Override
  public void visitProperty(final ASTNode node) {
    final ASTNode name = JSPropertyImpl.findNameIdentifier(node);

    if (name != null) {
      // Searches only after the name node: in `{a: b}` the value b is marked, while a shorthand
      // entry where the only match is the name itself marks nothing.
      final ASTNode expr = node.findChildByType(JSVariableBaseImpl.IDENTIFIER_TOKENS_SET, name.getTreeNext());
      if (expr != null && expr != name) {
        addExpr(expr);
      }
    }

    super.visitProperty(node);
  }

  @Override
  public void visitArgumentList(final ASTNode node) {
    // Each identifier-like argument is marked: for `f(a, b)` both a and b; every search starts
    // after the node found before it.
    ASTNode expr = node.findChildByType(JSVariableBaseImpl.IDENTIFIER_TOKENS_SET);
    while (expr != null) {
      addExpr(expr);
      final ASTNode treeNext = expr.getTreeNext();
      expr = treeNext != null ? node.findChildByType(JSVariableBaseImpl.IDENTIFIER_TOKENS_SET, treeNext) : null;
    }

    super.visitArgumentList(node);
  }

  @Override
  protected void visitYieldExpression(ASTNode node) {
    // Yields count toward the return type only in generators; for an iterable yield the type is
    // wrapped as the iterable's component type.
    if (myBase.isGenerator()) {
      final JSYieldExpression yieldExpression = (JSYieldExpression)node.getPsi();
      final JSExpression expression = yieldExpression.getExpression();
      if (expression != null) {
        final JSType type = visitReturnNode(node, expression);
        if (type != null) {
          addTypeToReturnTypeCollection(yieldExpression.isIterable() ?
                                        new JSIterableComponentTypeImpl(type, JSTypeSourceFactory.createTypeSource(expression, true))
                                                                     : type);
        }
      }
    }
    super.visitYieldExpression(node);
  }

  @Override
  public void visitReturnStatement(final ASTNode node) {
    // A bare `return;` passes a null expression through; when no type comes back, nothing is
    // added.
    final JSType type = visitReturnNode(node, ((JSReturnStatement)node.getPsi()).getExpression());
    if (type != null) {
      addTypeToReturnTypeCollection(type);
    }
    super.visitReturnStatement(node);
  }

  @Nullable
  protected JSType visitReturnNode(@NotNull final ASTNode context, @Nullable JSExpression expression) {
    // Marks the function's own name when it returns `new` of itself: inside `function Foo`,
    // `return new Foo()` sets isReturnedInNew for Foo. Qualified callees such as `new ns.Foo()`
    // are ignored.
    if (expression instanceof JSNewExpression) {
      final JSExpression invoked = ((JSNewExpression)expression).getMethodExpression();

      if (invoked instanceof JSReferenceExpression && ((JSReferenceExpression)invoked).getQualifier() == null) {
        final String text = invoked.getText();

        if (text.equals(myBase.getName())) {
          final UnqualifiedNamesUsages value = getOrCreateUnqualifiedNameUsages(text);
          value.isReturnedInNew = true;
        }
      }
    }
    return getTypeFromReturnedExpression(context, expression);
  }

  @Nullable
  protected JSType getTypeFromReturnedExpression(@NotNull final ASTNode context, @Nullable JSExpression expression) {
    // The dialect of the returned expression decides which type helper computes its type, resolved
    // in the context of the return or yield node.
    return JSDialectSpecificHandlersFactory.forElement(expression)
                                           .getTypeHelper().getTypeForIndexing(expression, context.getPsi());
  }

  private void addTypeToReturnTypeCollection(@NotNull final JSType returnType) {
    // Appends whatever JSTypeUtils.addPossibleOption returns for the current list and the new
    // type.
    final List<JSType> newTypes = JSTypeUtils.addPossibleOption(myEvaluatedReturnTypes, returnType);
    myEvaluatedReturnTypes.addAll(newTypes);
  }

  @Nullable
  public JSType getReturnTypeFromEvaluated() {
    // Call only after the walk, because both steps read the types collected during it.
    return wrapTypeIfNeed(addReturnTypeFromEvaluated());
  }

  @Nullable
  private JSType wrapTypeIfNeed(@Nullable JSType type) {
    // Generators become IterableIterator<T>, async generators AsyncIterableIterator<T>, and async
    // functions Promise<T>; a missing T becomes the any type first.
    boolean isGenerator = myBase.isGenerator();
    boolean isAsync = ES6PsiUtil.isAsyncContext(myBase);
    if (isGenerator || isAsync) {
      if (type == null) {
        type = JSAnyType.get(myBase, true);
      }
      String typeName = isGenerator ? isAsync ? "AsyncIterableIterator" : "IterableIterator" : "Promise";
      JSType iterableType = JSNamedTypeFactory.createType(typeName, type.getSource(), JSContext.INSTANCE);
      return new JSGenericTypeImpl(type.getSource(), iterableType, type);
    }
    else if (type == null && DialectDetector.isTypeScript(myBase) && myBase.getBlock() != null && !myCachedData.constructor) {
      return new JSVoidType(JSTypeSourceFactory.createTypeSource(myBase, true));
    }
    return type;
  }

  @Nullable
  protected JSType addReturnTypeFromEvaluated() {
    // Setters and functions without a block or with an empty block give null; a shorthand arrow
    // uses only the first collected type.
    if (myBase.isSetProperty()) {
      return null;
    }
    if (myBase.isShorthandArrowFunction()) {
      if (myEvaluatedReturnTypes.isEmpty()) {
        return null;
      }
      return allowLiteralWidening(myEvaluatedReturnTypes.get(0));
    }
    final JSBlockStatement element = myBase.getBlock();
    if (element == null) {
      return null;
    }

    final JSStatement[] statements = element.getStatements();
    if (statements.length == 0) {
      return null;
    }
    // Void is added when nothing was collected, or in non-generator plain JS when control can fall
    // off the end. Example: `function f(a){ if (a) return 1; }` collects [1]; the if has no else,
    // so void is added and a two-member composite results.
    if (myEvaluatedReturnTypes.isEmpty() || !myBase.isGenerator() && !DialectDetector.isTypeScript(myBase) &&
                                            hasImplicitReturnStatement(element)) {
      myEvaluatedReturnTypes.add(
        new JSVoidType(JSTypeSourceFactory.createTypeSource(myBase, true))); // "void" => "undefined" for end of functions and calls
    }

    // Only a single result gets literal widening; a composite keeps its members, with void turned
    // into undefined.
    if (myEvaluatedReturnTypes.size() == 1) {
      return allowLiteralWidening(myEvaluatedReturnTypes.get(0));
    }
    else {
      return new JSCompositeTypeImpl(JSTypeSourceFactory.createTypeSource(myBase, true), convertVoidToUndefined(myEvaluatedReturnTypes));
    }
  }

  @NotNull
  private static List<JSType> convertVoidToUndefined(@NotNull List<JSType> types) {
    return ContainerUtil.map(types, type -> {
      if (type instanceof JSVoidType) {
        return new JSUndefinedType(type.getSource());
      }

      return type;
    });
  }

  /**
   * Checks whether control may reach the end: `{ g(); }` gives true and `{ return 1; }` gives
   * false. An if counts as falling through when a branch is missing or either branch falls
   * through. Return and switch statements count as not falling through, and any other statement
   * counts as falling through.
   */
  private static boolean hasImplicitReturnStatement(@NotNull PsiElement element) {
    if (element instanceof JSBlockStatement) {
      PsiElement lastChild = element.getLastChild();
      while (lastChild != null && !(lastChild instanceof JSStatement)) lastChild = lastChild.getPrevSibling();
      return lastChild != null && hasImplicitReturnStatement(lastChild);
    }
    else if (element instanceof JSIfStatement) {
      final JSStatement then = ((JSIfStatement)element).getThen();
      final JSStatement anElse = ((JSIfStatement)element).getElse();
      return then == null || anElse == null || hasImplicitReturnStatement(then) || hasImplicitReturnStatement(anElse);
    }
    else if (element instanceof JSReturnStatement) {
      return false;
    }
    else if (element instanceof JSSwitchStatement) {
      return false;
    }

    return true;
  }

  private static JSType allowLiteralWidening(final JSType type) {
    // Literal types are copied with widening allowed; all other types pass through unchanged.
    return type instanceof JSLiteralType ? ((JSLiteralType)type).copyWithAllowWidening(true) : type;
  }

  private void addRef(final ASTNode node) {
    // Marks the first identifier-like child; addExpr tolerates null, so a missing child marks
    // nothing.
    final ASTNode firstExpr = node.findChildByType(JSVariableBaseImpl.IDENTIFIER_TOKENS_SET);

    addExpr(firstExpr);
    if (firstExpr != null && node.getElementType() == JSElementTypes.BINARY_EXPRESSION) {
      final ASTNode treeParent = node.getTreeParent();

      // When this binary expression sits inside another binary expression, the expression after
      // the first operand is marked as well, so in a nested `a || b` both a and b are marked,
      // while at top level only a is.
      if (treeParent.getElementType() == JSElementTypes.BINARY_EXPRESSION) {
        final ASTNode treeNext = firstExpr.getTreeNext();

        if (treeNext != null) {
          addExpr(node.findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS, treeNext));
        }
      }
    }
  }

  private void addExpr(final ASTNode expr) {
    // Only an unqualified reference whose single child is a leaf is marked; anything else is
    // ignored.
    if (expr != null && expr.getElementType() == JSElementTypes.REFERENCE_EXPRESSION &&
        JSReferenceExpressionImpl.getQualifierNode(expr) == null) {
      final ASTNode parameter = expr.getFirstChildNode();

      if (parameter.getTreeNext() == null) {
        final String ref = parameter.getText();
        final UnqualifiedNamesUsages nameUsages = getOrCreateUnqualifiedNameUsages(ref);
        nameUsages.isOptionalCandidate = true;
      }
    }
  }

  /**
   * Must run after the walk, with declaredParameters supplied by the caller. In the maps, 0 means
   * a plain declaration or read and 1 means an optional-style use. A parameter used optionally and
   * not redeclared as a variable goes to declaredParameters with 1. An optional-style use of a
   * name not declared here overwrites its referencedVariableNames entry with 1. Example: in
   * `function f(x){ return x || 1; }`, x is put into declaredParameters with 1.
   */
  void summarizeNamesUsages(final TObjectIntHashMap<String> declaredParameters) {
    for (Map.Entry<String, UnqualifiedNamesUsages> entry : myUnqualifiedNamesUsages.entrySet()) {
      final String name = entry.getKey();
      final UnqualifiedNamesUsages namesUsages = entry.getValue();
      if (namesUsages.hasDeclaredParameter) {
        myCachedData.declaredParameters.add(name);
      }
      if (namesUsages.hasDeclaredVariable) {
        myCachedData.declaredVariableNames.put(name, 0);
      }
      if (namesUsages.isReferenced && !namesUsages.hasDeclaredVariable && !namesUsages.hasDeclaredParameter) {
        myCachedData.referencedVariableNames.put(name, 0);
      }
      if (namesUsages.isOptionalCandidate) {
        if (namesUsages.hasDeclaredParameter && !namesUsages.hasDeclaredVariable) {
          declaredParameters.put(name, 1);
        } else if (!namesUsages.hasDeclaredVariable) {
          myCachedData.referencedVariableNames.put(name, 1);
        }
      }
      // A function that returns `new` of its own name, where that name is not declared locally,
      // gets constructorCanBeInvokedWithoutNew equal to whether its body uses this.
      if (namesUsages.isReturnedInNew && !namesUsages.hasDeclaredParameter && !namesUsages.hasDeclaredVariable) {
        myCachedData.constructorCanBeInvokedWithoutNew = myCachedData.referencesThis;
      }
    }
  }

  @NotNull
  private UnqualifiedNamesUsages getOrCreateUnqualifiedNameUsages(@NotNull final String name) {
    UnqualifiedNamesUsages value = myUnqualifiedNamesUsages.get(name);
    if (value == null) {
      value = new UnqualifiedNamesUsages();
      myUnqualifiedNamesUsages.put(name, value);
    }
    return value;
  }
}
