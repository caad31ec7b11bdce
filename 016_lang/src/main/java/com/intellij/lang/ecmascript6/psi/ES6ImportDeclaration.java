package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "import ... from "module"".
 */
public interface ES6ImportDeclaration extends ES6ImportExportDeclaration {
  /**
   * Default and namespace bindings ("x", "* as ns"); empty rather than null when there are none.
   */
  @NotNull
  ES6ImportedBinding[] getImportedBindings();

  /**
   * The names inside "{...}"; empty rather than null when the list is absent.
   */
  @NotNull
  ES6ImportSpecifier[] getImportSpecifiers();

  /** The "{...}" list of the declaration, or null. */
  @org.jetbrains.annotations.Nullable
  ES6NamedImports getNamedImports();

  /** The quoted module of a declaration without a from clause ("import 'm';"), or null. */
  @org.jetbrains.annotations.Nullable
  String getImportModuleText();
}
