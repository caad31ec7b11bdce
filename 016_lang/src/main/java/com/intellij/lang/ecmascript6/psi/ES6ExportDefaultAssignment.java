package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.Nullable;

/**
 * An {@code export default ...} statement.
 */
public interface ES6ExportDefaultAssignment extends JSElement, JSExportAssignment {
  /** The type of the exported element, when it declares one (class, function); null otherwise. */
  @Nullable
  default com.intellij.lang.javascript.psi.JSType getJSType() {
    // The expression is preferred; a class or function is reached only when there is no
    // expression.
    com.intellij.lang.javascript.psi.JSElement element = getStubSafeElement();
    // An element that is not a JSTypeOwner gives null rather than an inferred type.
    return element instanceof com.intellij.lang.javascript.psi.JSTypeOwner ? ((com.intellij.lang.javascript.psi.JSTypeOwner)element).getJSType() : null;
  }

  /** The exported declaration when it is a named one (a class or function), else null. */
  @Nullable
  default com.intellij.lang.javascript.psi.JSNamedElement getNamedElement() {
    com.intellij.lang.javascript.psi.JSElement element = getStubSafeElement();
    // Any JSNamedElement passes, including an expression that implements it; everything else gives
    // null.
    return element instanceof com.intellij.lang.javascript.psi.JSNamedElement ? (com.intellij.lang.javascript.psi.JSNamedElement)element : null;
  }

  /** The exported expression. */
  @Override
  @Nullable
  JSExpression getExpression();
}
