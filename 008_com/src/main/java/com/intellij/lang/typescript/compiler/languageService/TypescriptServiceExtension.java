/*
 * Extension point through which plugins report, for a given PSI file, which config files the
 * TypeScript service should watch.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface TypescriptServiceExtension {
  ExtensionPointName<TypescriptServiceExtension> EP_NAME = ExtensionPointName.create("com.intellij.lang.typescript.languageService.extension");

  @NotNull
  Set<VirtualFile> getConfigFilesToWatch(@NotNull PsiFile file);
}
