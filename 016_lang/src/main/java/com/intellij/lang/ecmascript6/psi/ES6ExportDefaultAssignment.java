package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.Nullable;

/**
 * An {@code export default ...} statement.
 */
public interface ES6ExportDefaultAssignment extends JSElement, JSExportAssignment {
  /** The exported expression. */
  @Override
  @Nullable
  JSExpression getExpression();
}
