package com.intellij.lang.javascript.modules;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Records the installed module into package.json's "devDependencies".
 */
public class RecordModuleIntoDevPackageJsonQuickFix extends RecordModuleIntoPackageJsonQuickFix {
  public RecordModuleIntoDevPackageJsonQuickFix(@NotNull InstallNodeModuleQuickFix.ModuleElement moduleElement,
                                              @NotNull Collection<? extends VirtualFile> packageJsonFiles,
                                              @NotNull VirtualFile nodeModules) {
    super(moduleElement, packageJsonFiles, nodeModules);
  }

  /**
   * The returned key names the JSON section written in package.json and also ends the fix's family
   * name.
   */
  @NotNull
  @Override
  protected String getSection() {
    return "devDependencies";
  }
}
