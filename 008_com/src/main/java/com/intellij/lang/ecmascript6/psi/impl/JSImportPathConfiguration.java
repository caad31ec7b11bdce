package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a module name for an import is built from: the place the import is written, the file (and element) to import, and
 * the code style's choices (extensions, absolute paths, path mappings).
 */
public interface JSImportPathConfiguration {
  /** Whether the module name keeps the file's extension. */
  boolean forceExtension();

  /** Whether names relative to the project's roots are tried. */
  boolean isProcessRootPaths();

  /**
   * This is the file the module name must lead to.
   */
  @NotNull
  VirtualFile getFileToImport();

  /**
   * This is the element the import is written at; its file is where relative names start from.
   */
  @NotNull
  PsiElement getPlace();

  /**
   * This may be null when the whole file, not one element of it, is imported.
   */
  @Nullable
  PsiElement getElementToImport();

  /**
   * This may be null when the place's file has no tsconfig.json.
   */
  @Nullable
  TypeScriptConfig getTsConfig();

  /** Whether a module name the file's imports already use for the file is taken. */
  boolean useExistingImports();

  /**
   * When false, tsconfig path mappings give no module names.
   */
  boolean usePathMappings();

  /** Whether a relative name is used where both files fall under the same path mapping. */
  boolean relativeForSamePathMappings();

  /** The extensions a module name may leave out. */
  String @NotNull [] extensions();

  @NotNull
  default Project getProject() {
    // The project is always the place's.
    return getPlace().getProject();
  }
}
