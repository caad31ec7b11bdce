package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An assignment of a module's export ("export default x", "export = x").
 */
public interface JSExportAssignment extends com.intellij.lang.javascript.psi.JSStatement {
  @Nullable
  com.intellij.lang.javascript.psi.JSExpression getExpression();
}
