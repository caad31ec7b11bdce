/*
 * Utilities for destructuring patterns in the JavaScript PSI. They climb from a variable or
 * expression through enclosing pattern nodes to the construct that owns the pattern, find the
 * initializer or assignment source that feeds a pattern, and check whether an array literal in an
 * initializer sits at a position the target pattern destructures as an array. They also collect
 * the references assigned by an object or array assignment pattern and count a pattern's members.
 * Every method is static and keeps no state.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmptyExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyDestructuringPropertyElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyIndexedAccessElement;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDestructuringUtil {

  /**
   * Sentinel pushed first for the starting array literal; popping it ends the replay, and the
   * answer is whether the pattern reached at that point is an array pattern.
   */
  private final static String arrName = "$_$Arr$_$";

  private JSDestructuringUtil() { }

  /**
   * Climbs by getContext rather than getParent and returns the first context that is not a pattern
   * node, or null if the chain runs out.
   */
  @Nullable
  public static PsiElement getParentSkippingDestructuring(@NotNull JSElement element) {
    PsiElement parent = element.getContext();
    while (isDestructuring(parent)) {
      parent = parent.getContext();
    }
    return parent;
  }

  /**
   * False for null, so callers can loop on it without a separate null check.
   */
  public static boolean isDestructuring(@Nullable PsiElement parent) {
    return parent instanceof JSDestructuringContainer ||
      parent instanceof JSDestructuringProperty ||
      parent instanceof JSDestructuringElement ||
      parent instanceof JSDestructuringArrayRestElement;
  }

  /**
   * AST counterpart of the PSI overload: starts at the tree parent and returns the first ancestor
   * whose element type is in none of the destructuring sets, or null when the root is passed.
   */
  @Nullable
  public static ASTNode getParentSkippingDestructuring(@NotNull ASTNode varNode) {
    ASTNode parent = varNode.getTreeParent();
    // finding parent of pattern
    do {
      if (!JSElementTypes.DESTRUCTURING_CONTAINERS.contains(parent.getElementType()) &&
          !JSExtendedLanguagesTokenSetProvider.DESTRUCTURING_ELEMENTS.contains(parent.getElementType()) &&
          !JSStubElementTypes.DESTRUCTURING_PROPERTIES.contains(parent.getElementType()) &&
          JSStubElementTypes.DESTRUCTURING_ARRAY_REST != parent.getElementType()) {
        return parent;
      }
      parent = parent.getTreeParent();
    } while (parent != null);
    return null;
  }

  /**
   * Only enclosing pattern nodes are examined, not the variable itself. The innermost one that has
   * an initializer wins, and the walk stops at the first ancestor that is not a pattern node.
   */
  @Nullable
  public static JSExpression getNearestDestructuringInitializer(@NotNull JSVariable var) {
    PsiElement parent = var.getParent();
    while (isDestructuring(parent)) {
      if (parent instanceof JSInitializerOwner) {
        JSExpression initializer = ((JSInitializerOwner)parent).getInitializer();
        if (initializer != null) return initializer;
      }
      parent = parent.getParent();
    }
    return null;
  }

  /**
   * The do-while tests the variable itself before any pattern node. getContext and
   * getInitializerOrStub are used in place of getParent and getInitializer.
   */
  @Nullable
  public static JSExpression getNearestInitializerStubSafely(@NotNull JSVariable var) {
    PsiElement context = var;
    do {
      if (context instanceof JSInitializerOwner) {
        JSExpression initializer = ((JSInitializerOwner)context).getInitializerOrStub();
        if (initializer != null) return initializer;
      }
      context = context.getContext();
    }
    while (isDestructuring(context));
    return null;
  }

  /**
   * Climbs out of properties, object and array literals and spreads to reach whatever holds the
   * whole assignment pattern. For a loop such as for ({x} of list) it returns list; for a
   * definition it returns the definition's initializer, or the collection of a for-in/of loop that
   * uses the definition as its destructuring variable.
   */
  @Nullable
  public static JSExpression getDestructuringAssignmentSource(@NotNull JSExpression expression) {
    PsiElement parent = expression.getParent();
    while (parent instanceof JSProperty ||
           parent instanceof JSObjectLiteralExpression ||
           parent instanceof JSArrayLiteralExpression ||
           parent instanceof JSSpreadExpression
           ) {
      parent = parent.getParent();
    }

    if (parent instanceof JSForInStatement && isDestructuringAssignmentFor((JSForInStatement)parent)) {
      return ((JSForInStatement)parent).getCollectionExpression();
    }

    if (!(parent instanceof JSDefinitionExpression)) return null;
    JSExpression initializer = ((JSDefinitionExpression)parent).getInitializer();
    if (initializer != null) return initializer;
    parent = parent.getParent();

    if (parent instanceof JSForInStatement && isDestructuringAssignmentFor((JSForInStatement)parent)) {
      return ((JSForInStatement)parent).getCollectionExpression();
    }
    return null;
  }

  /**
   * True only when the loop variable is written as an object or array literal, that is, a
   * destructuring assignment rather than a plain reference.
   */
  private static boolean isDestructuringAssignmentFor(JSForInStatement parent) {
    JSExpression expression = parent.getVariableExpression();
    return expression instanceof JSObjectLiteralExpression || expression instanceof JSArrayLiteralExpression;
  }

  /**
   * A non-null source is taken to mean the expression is a target inside a destructuring
   * assignment.
   */
  public static boolean parentIsDestructuringAssignmentLHS(@Nullable JSExpression referenceExpression) {
    return referenceExpression != null && getDestructuringAssignmentSource(referenceExpression) != null;
  }

  /**
   * Records the path from the literal up to the initializer of the nearest destructuring element
   * in the same statement, then replays it through the target pattern. For const {a: [x, y]} = {a:
   * [1, 2]} with [1, 2], the path "a" then sentinel leads to the pattern [x, y], so the result is
   * true.
   */
  @Contract("null -> false")
  public static boolean arrayLiteralCorrespondsToDestructuringArray(@Nullable JSExpression arrayLiteral) {
    JSDestructuringElement destructuringElement =
      PsiTreeUtil.getParentOfType(arrayLiteral, JSDestructuringElement.class, true, JSStatement.class);
    if (destructuringElement == null) {
      return false;
    }
    JSExpression init = destructuringElement.getInitializer();
    if (init == null) {
      return false;
    }
    JSDestructuringContainer target = destructuringElement.getTarget();
    // A stack, because the path is gathered bottom-up but must be replayed top-down from the
    // initializer.
    Stack<String> items = new Stack<>();
    PsiElement expr = arrayLiteral;
    while (expr != null) {
      if (expr instanceof JSArrayLiteralExpression) {
        if (expr == arrayLiteral) {
          items.add(arrName);
        }
        else {
          // An enclosing array literal records the position of the element that holds the literal.
          JSExpression[] elements = ((JSArrayLiteralExpression)expr).getExpressions();
          // The element that holds the literal, directly or nested deeper; its index is the step
          // taken at this level.
          JSExpression element = ContainerUtil.find(elements, e -> PsiTreeUtil.isAncestor(e, arrayLiteral, false));
          items.add(String.valueOf(ArrayUtil.indexOf(elements, element)));
        }
        // Reaching the initializer ends the walk; climbing further would record steps outside the
        // destructured value.
        if (expr == init) break;
        expr = expr.getParent();
      }
      else if (expr instanceof JSProperty) {
        items.add(((JSProperty)expr).getName());
        // Jumps from the property to its enclosing object literal, which is the next level up.
        expr = PsiTreeUtil.getParentOfType(expr, JSObjectLiteralExpression.class, true, JSStatement.class);
        if (expr == init) break;
        expr = expr != null ? expr.getParent() : null;
      }
      else {
        PsiElement parent = expr.getParent();
        if (parent instanceof JSArrayLiteralExpression) {
          items.add(String.valueOf(ArrayUtil.indexOf(((JSArrayLiteralExpression)parent).getExpressions(), expr)));
          if (parent == init) break;
          expr = parent.getParent();
        }
        else if (parent instanceof JSProperty) {
          items.add(((JSProperty)parent).getName());
          expr = PsiTreeUtil.getParentOfType(expr, JSObjectLiteralExpression.class, true, JSStatement.class);
          if (expr == init) break;
          expr = expr != null ? parent.getParent() : null;
        }
        else {
          // Any other parent means the literal is not reached through array positions and
          // properties alone, so no pattern position can match it.
          return false;
        }
      }
    }
    // Each popped step must be matched by the current pattern and must lead into a nested pattern;
    // if any step fails, the result is false.
    while (!items.empty()) {
      String item = items.pop();
      if (Objects.equals(item, arrName)) {
        return target instanceof JSDestructuringArray;
      }
      else if (target instanceof JSDestructuringObject) {
        Optional<JSDestructuringProperty> prop = Arrays.stream(((JSDestructuringObject)target).getProperties())
          .filter(p -> Objects.equals(item, p.getName()))
          .findAny();
        if (prop.isPresent()) {
          JSInitializerOwner element = prop.get().getDestructuringElement();
          if (element instanceof JSDestructuringElement) {
            JSDestructuringContainer initializer = ((JSDestructuringElement)element).getTarget();
            if (initializer != null) {
              target = initializer;
              continue;
            }
          }
        }
        // Reached when no property has the name, or the property does not hold a nested pattern.
        return false;
      }
      else if (target instanceof JSDestructuringArray) {
        JSInitializerOwner[] elements = ((JSDestructuringArray)target).getElements();
        int i;
        try {
          // A property name popped while inside an array pattern cannot be parsed, which makes
          // this a shape mismatch.
          i = Integer.parseInt(item);
        }
        catch (NumberFormatException e) {
          return false;
        }
        // Indices come from positions in the initializer's array literal, so one past the
        // pattern's last element cannot match.
        if (i >= 0 && i < elements.length) {
          JSInitializerOwner element = elements[i];
          if (element instanceof JSDestructuringElement) {
            JSDestructuringContainer initializer = ((JSDestructuringElement)element).getTarget();
            if (initializer != null) {
              target = initializer;
              continue;
            }
          }
        }
        return false;
      }
    }
    // Only reached when no sentinel was pushed, which happens when the argument is not itself an
    // array literal.
    return false;
  }

  /**
   * Climbs through pattern nodes and initializer owners and returns the first owner, the start
   * included, that satisfies the condition. Each array pattern and destructuring property passed
   * on the way pushes an apply-element onto the context, innermost first. The owner that is
   * returned pushes nothing, and the pushes stay on the context even when null is returned.
   */
  @Nullable
  public static JSInitializerOwner findDestructuringParent(
    @NotNull JSElement destructuringElement,
    @NotNull JSEvaluateContext context,
    @NotNull Condition<? super JSInitializerOwner> parentCondition
  ) {
    PsiElement prevElement = destructuringElement;
    PsiElement element = destructuringElement;
    while (element instanceof JSDestructuringContainer ||
           element instanceof JSDestructuringProperty ||
           element instanceof JSDestructuringArrayRestElement ||
           element instanceof JSInitializerOwner
      ) {
      if (element instanceof JSInitializerOwner && parentCondition.value((JSInitializerOwner)element)) {
        return (JSInitializerOwner)element;
      }
      // resolve 'indexed access types'
      if (element instanceof JSDestructuringArray) {
        // prevElement is the child the walk came up from, so the apply-element knows which
        // position of the array pattern is meant. On the first step it is the array pattern
        // itself.
        context.pushJSElementToApply(new JSApplyIndexedAccessElement((JSDestructuringArray)element, prevElement));
      }
      else if (element instanceof JSDestructuringProperty) {
        context.pushJSElementToApply(new JSApplyDestructuringPropertyElement((JSDestructuringProperty)element));
      }

      prevElement = element;
      element = element.getParent();
    }
    return null;
  }

  /**
   * @param pattern either {@link JSObjectLiteralExpression} or {@link JSArrayLiteralExpression}
   * @return targets of assignments in object or array pattern
   */
  @NotNull
  public static List<JSReferenceExpression> collectAssignmentTargets(@NotNull JSExpression pattern) {
    assert pattern instanceof JSObjectLiteralExpression || pattern instanceof JSArrayLiteralExpression;
    List<JSReferenceExpression> result = ContainerUtil.newArrayList();

    // For defaults such as {a = 1} only the left side is visited, so references inside default
    // values are not collected.
    JSRecursiveElementVisitor visitor = new JSRecursiveElementVisitor() {
      @Override
      public void visitJSAssignmentExpression(JSAssignmentExpression node) {
        JSDefinitionExpression definition = node.getDefinitionExpression();
        if (definition != null) definition.accept(this);
      }

      @Override
      public void visitJSReferenceExpression(JSReferenceExpression node) {
        // The super call lets the recursive visitor descend first, so references nested inside
        // this one are added ahead of it.
        super.visitJSReferenceExpression(node);
        result.add(node);
      }
    };
    pattern.accept(visitor);

    return result;
  }

  /**
   * Counts only the listed properties, whatever their shape.
   */
  public static boolean hasSingleProperty(@NotNull JSDestructuringObject objectPattern) {
    return objectPattern.getProperties().length == 1;
  }

  /**
   * Holes in an array pattern, as in [, a], show up as empty expressions and are not counted as
   * elements.
   */
  private static List<JSInitializerOwner> filterNonEmptyElements(JSInitializerOwner[] elements) {
    return ContainerUtil.filter(elements, e -> !(e instanceof JSEmptyExpression));
  }

  /**
   * True for [...rest] with no other element, or for exactly one real element with no rest
   * element, as in [a] or [, a]. False for [a, ...rest].
   */
  public static boolean hasSingleElement(@NotNull JSDestructuringArray arrayPattern) {
    return arrayPattern.getRestElement() != null && filterNonEmptyElements(arrayPattern.getElements()).size() == 0 ||
           filterNonEmptyElements(arrayPattern.getElements()).size() == 1 && arrayPattern.getRestElement() == null;
  }
}
