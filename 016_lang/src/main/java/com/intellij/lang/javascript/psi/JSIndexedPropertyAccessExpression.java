/*
 * An indexed access such as "a[i]", whose qualifier and index expression may each be null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSIndexedPropertyAccessExpression extends JSQualifiedExpression {

  @Override
  @Nullable
  JSExpression getQualifier();

  @Nullable
  JSExpression getIndexExpression();
}
