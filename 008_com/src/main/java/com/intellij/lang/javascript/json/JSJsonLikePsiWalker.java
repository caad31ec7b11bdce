/*
 * Lets JSON-schema tooling treat JavaScript object and array literals as JSON documents.
 * findPosition climbs parents from an element, recording array indexes and property names as a
 * JSON pointer, until breakCondition marks the top of the literal: a file, embedded content,
 * statement, argument list, variable, top-level assignment, or an object returned in parentheses
 * by an arrow function. The constructor is private, so only the two shared instances exist, and
 * they differ only in whether a top-level array literal belongs to the path. The other methods
 * answer the schema code's questions about names, commas, sibling properties and adapters.
 */
package com.intellij.lang.javascript.json;

import com.intellij.json.pointer.JsonPointerPosition;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.json.adapters.JSJsonPropertyAdapter;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker;
import com.jetbrains.jsonSchema.extension.adapters.JsonPropertyAdapter;
import com.jetbrains.jsonSchema.extension.adapters.JsonValueAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSJsonLikePsiWalker implements JsonLikePsiWalker {
  public static final JSJsonLikePsiWalker INSTANCE_ARRAY_ALLOWED = new JSJsonLikePsiWalker(true);
  public static final JSJsonLikePsiWalker INSTANCE_ARRAY_NOT_ALLOWED = new JSJsonLikePsiWalker(false);

  /**
   * When false, an array literal that sits directly at a statement-level boundary is itself the
   * boundary, and its index step is removed from positions.
   */
  private final boolean myTopLevelArraysAllowed;

  private JSJsonLikePsiWalker(boolean topLevelArrayAllowed) {
    myTopLevelArraysAllowed = topLevelArrayAllowed;
  }

  @Override
  public ThreeState isName(PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof JSObjectLiteralExpression) {
      return ThreeState.YES;
    }
    else if (parent instanceof JSProperty) {
      return PsiTreeUtil.isAncestor(((JSProperty) parent).getNameIdentifier(), element, false) ? ThreeState.YES : ThreeState.NO;
    }
    else if (parent instanceof JSReferenceExpression) {
      if (((JSReferenceExpression)parent).getQualifier() != null) {
        return ThreeState.NO;
      }
      PsiElement parentParent = parent.getParent();
      return (parentParent instanceof ES6Property && ((ES6Property)parentParent).isShorthanded()) ? ThreeState.YES : ThreeState.NO;
    }
    return ThreeState.NO;
  }

  @Override
  public boolean isPropertyWithValue(@NotNull PsiElement element) {
    return element instanceof JSProperty && ((JSProperty)element).getValue() != null;
  }

  @Override
  public PsiElement findElementToCheck(@NotNull PsiElement element) {
    PsiElement current = element;
    // Returns the nearest enclosing expression or property, or null once a file or
    // embedded-content boundary is reached first.
    while (current != null && !(current instanceof PsiFile) && !(current instanceof JSEmbeddedContent)) {
      if (current instanceof JSExpression || current instanceof JSProperty) {
        return current;
      }
      current = current.getParent();
    }
    return null;
  }

  @Nullable
  @Override
  public JsonPointerPosition findPosition(@NotNull PsiElement element, boolean forceLastTransition) {
    // Steps are prepended because the walk runs upward. For x in `var v = {a: [1, x]}`, the array
    // adds index 1 and property a adds "a". The object's parent, the variable, is a boundary, so
    // the walk stops with the path a/1.
    final JsonPointerPosition pos = new JsonPointerPosition();
    PsiElement current = element;
    while (true) {
      if (breakCondition(current)) break;
      final PsiElement position = current;
      current = current.getParent();
      if (current instanceof JSArrayLiteralExpression) {
        final JSArrayLiteralExpression array = (JSArrayLiteralExpression) current;
        final JSExpression[] expressions = array.getExpressions();
        // Stays -1 when the child is not one of the array's expressions.
        int idx = -1;
        int i = 0;
        for (JSExpression value : expressions) {
          if (position.equals(value)) {
            idx = i;
            break;
          }
          ++i;
        }
        pos.addPrecedingStep(idx);
      } else if (current instanceof JSProperty) {
        final String propertyName = StringUtil.notNullize(((JSProperty) current).getName());
        // Jumps to the property's object so the next pass starts there. A property outside an
        // object literal has no JSON path.
        current = current.getParent();
        if (!(current instanceof JSObjectLiteralExpression)) {
          return null;
        } else if (position != element || forceLastTransition) {
          pos.addPrecedingStep(propertyName);
        }
      } else if (current instanceof JSObjectLiteralExpression && (position instanceof JSProperty)) {
        if (position != element || forceLastTransition) {
          final String propertyName = StringUtil.notNullize(((JSProperty) position).getName());
          pos.addPrecedingStep(propertyName);
        }
      } else if (!breakCondition(current)) {
        return null;
      } else {
        break;
      }
    }
    // With top-level arrays disallowed, the walk ends at the outer array after recording an index
    // into it. That leading index step is dropped here.
    return !myTopLevelArraysAllowed && pos.isArray(0) ? pos.skip(1) : pos;
  }

  @Override
  public boolean requiresNameQuotes() {
    return false;
  }

  @Override
  public boolean allowsSingleQuotes() {
    return true;
  }

  @Override
  public boolean hasMissingCommaAfter(@NotNull PsiElement element) {
    // Walks forward from the enclosing property to the first comma sibling. If there is no comma,
    // or no enclosing property, the comma offset is Integer.MAX_VALUE.
    PsiElement current = element instanceof JSProperty ? element : PsiTreeUtil.getParentOfType(element, JSProperty.class);
    while (current != null && current.getNode().getElementType() != JSTokenTypes.COMMA) {
      current = current.getNextSibling();
    }
    int commaOffset = current == null ? Integer.MAX_VALUE : current.getTextRange().getStartOffset();
    int offset = element.getTextRange().getStartOffset();
    final JSObjectLiteralExpression object = PsiTreeUtil.getParentOfType(element, JSObjectLiteralExpression.class);
    if (object != null) {
      // The first property that starts at or after the element and does not contain it is the next
      // property. A comma is missing if that property starts before the comma. In {a: 1 b: 2, c:
      // 3} checked from a, b starts before the comma, so the result is true.
      for (JSProperty property : object.getProperties()) {
        final int pOffset = property.getTextRange().getStartOffset();
        if (pOffset >= offset && !PsiTreeUtil.isAncestor(property, element, false)) {
          return pOffset < commaOffset;
        }
      }
    }
    return false;
  }

  @Override
  public Set<String> getPropertyNamesOfParentObject(@NotNull PsiElement originalPosition, PsiElement computedPosition) {
    // Uses the nearest enclosing object literal and unquotes each name. Nameless properties are
    // skipped, and with no enclosing object the set is empty.
    final JSObjectLiteralExpression object = PsiTreeUtil.getParentOfType(originalPosition, JSObjectLiteralExpression.class);
    if (object != null) {
      return Arrays.stream(object.getProperties())
        .filter(p -> p != null && p.getName() != null)
        .map(p -> StringUtil.unquoteString(p.getName()))
        .collect(Collectors.toSet());
    }
    return Collections.emptySet();
  }

  @Nullable
  @Override
  public JsonPropertyAdapter getParentPropertyAdapter(@NotNull PsiElement element) {
    // Passing false lets the element itself be the property.
    final JSProperty property = PsiTreeUtil.getParentOfType(element, JSProperty.class, false);
    return property == null ? null : new JSJsonPropertyAdapter(property);
  }

  private boolean breakCondition(PsiElement current) {
    // Decides where a JSON-like value ends. It is also used for isTopJsonElement.
    return current instanceof PsiFile || current instanceof JSEmbeddedContent || isTerminalInStatement(current) ||
           (!myTopLevelArraysAllowed && current instanceof JSArrayLiteralExpression && isTerminalInStatement(current.getParent()));
  }

  public static boolean isTerminalInStatement(PsiElement current) {
    // An assignment counts only when its parent is a statement or a comma expression. In `a = b =
    // {}` only the outer assignment ends the walk.
    return
      current instanceof JSStatement ||
      current instanceof JSArgumentList ||
      current instanceof JSVariable ||
      current instanceof JSParenthesizedExpression && isParenthesisAroundObjectReturnedFromArrowFunction((JSParenthesizedExpression) current) ||
      current instanceof JSAssignmentExpression && (current.getParent() instanceof JSStatement || current.getParent() instanceof JSCommaExpression);
  }

  private static boolean isParenthesisAroundObjectReturnedFromArrowFunction(JSParenthesizedExpression parenthesis) {
    JSExpression inner = parenthesis.getInnerExpression();
    PsiElement parent = parenthesis.getParent();
    // True only for the `({...})` in `() => ({...})`: a parenthesized object literal that is
    // exactly the arrow function's return expression.
    return inner instanceof JSObjectLiteralExpression && parent instanceof JSFunction &&
          parenthesis.equals(JSPsiImplUtils.tryGetArrowFunctionReturnExpression((JSFunction)parent));
  }

  @Override
  public boolean isTopJsonElement(@NotNull PsiElement element) {
    return breakCondition(element);
  }

  @Nullable
  @Override
  public JsonValueAdapter createValueAdapter(@NotNull PsiElement element) {
    // Takes the first adapter built for the expression, and null when none is built or the element
    // is not an expression.
    return element instanceof JSExpression ? ContainerUtil.getFirstItem(JSJsonPropertyAdapter.createValueAdaptersByType((JSExpression) element)) : null;
  }

  @Override
  public PsiElement getParentContainer(PsiElement element) {
    // Finds the enclosing property first, then the object or array literal around it.
    return PsiTreeUtil.getParentOfType(
      PsiTreeUtil.getParentOfType(element, JSProperty.class),
      JSObjectLiteralExpression.class, JSArrayLiteralExpression.class
    );
  }

  @Nullable
  @Override
  public PsiElement getRoot(@NotNull PsiFile file) {
    // No single root element is reported for a JavaScript file.
    return null;
  }

  @Nullable
  @Override
  public PsiElement getPropertyNameElement(PsiElement property) {
    return property instanceof JSProperty ? ((JSProperty)property).getNameIdentifier() : null;
  }
}
