package com.intellij.lang.javascript.modules;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Installs all the dependencies of the chosen package.json (the package manager's install).
 */
public class RunNpmUpdateQuickFix extends InstallNodeModuleQuickFix {
  public RunNpmUpdateQuickFix(@NotNull ModuleElement module, @NotNull Collection<? extends VirtualFile> packageJsonFiles) {
    // Only the module element and the package.json candidates vary; the three flags are fixed for
    // this fix.
    super(module, false, true, false, packageJsonFiles);
  }
}
