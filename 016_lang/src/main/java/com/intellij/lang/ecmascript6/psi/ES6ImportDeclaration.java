package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "import ... from "module"".
 */
public interface ES6ImportDeclaration extends ES6ImportExportDeclaration {
  @NotNull
  ES6ImportedBinding[] getImportedBindings();

  @NotNull
  ES6ImportSpecifier[] getImportSpecifiers();
}
