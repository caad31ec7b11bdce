package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of a parameter list: a parameter or a destructuring parameter.
 */
public interface JSParameterListElement extends JSElement, JSParameterItem {
  /**
   * Shared zero-length array, so empty results need no new allocation.
   */
  JSParameterListElement[] EMPTY_ARRAY = new JSParameterListElement[0];

  @Nullable
  @Override
  String getName();

  /** The written type (": T"), or null. */
  @Nullable
  com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration getTypeElement();

  /** The function the parameter belongs to. */
  @Nullable
  default JSFunction getDeclaringFunction() {
    // Nearest enclosing function, not only the direct parent; null when no function encloses the
    // element.
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, JSFunction.class);
  }
  /** The parameter's type. */
  @Nullable
  JSType getJSType();

  /** Whether it is "...rest". */
  boolean isRest();

  /** Whether it is optional ("x?", or with a default). */
  boolean isOptional();

  /**
   * Whether the parameter has a default value (a parameter that is no variable itself, such as a destructuring one, is optional
   * exactly when it has one).
   */
  default boolean hasInitializer() {
    // Used by elements that are no variable; JSParameter overrides it with the variable's own
    // check.
    return isOptional();
  }
}
