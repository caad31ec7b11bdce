/*
 * Installs a missing Node module and records it in package.json as a dev dependency, reusing all
 * of the InstallNodeModuleQuickFix logic.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class InstallNodeModuleAddToDevDependenciesQuickFix extends InstallNodeModuleQuickFix {

  public InstallNodeModuleAddToDevDependenciesQuickFix(@NotNull ModuleElement module,
                                                       @NotNull Collection<? extends VirtualFile> virtualFiles) {
    // Recording is on and dev mode is on, so invokeAction passes --save-dev to npm or --dev to a
    // yarn-style package manager.
    super(module, true, false, true, virtualFiles);

  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("node.js.quickfix.install.node.module.devDependencies.family.name");
  }

}
