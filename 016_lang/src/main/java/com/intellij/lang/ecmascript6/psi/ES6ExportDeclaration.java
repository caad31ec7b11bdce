package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "export { ... } [from "module"]", "export * from "module"".
 */
public interface ES6ExportDeclaration extends ES6ImportExportDeclaration {
  @NotNull
  ES6ExportSpecifier[] getExportSpecifiers();
}
