/*
 * Installs a missing Node module and records it in package.json as a regular dependency, reusing
 * all of the InstallNodeModuleQuickFix logic.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class InstallNodeModuleAddToDependenciesQuickFix extends InstallNodeModuleQuickFix {

  public InstallNodeModuleAddToDependenciesQuickFix(@NotNull ModuleElement module,
                                                    @NotNull Collection<? extends VirtualFile> virtualFiles) {
    // Recording is on, install-all is off and dev mode is off, so npm gets --save and a yarn-style
    // manager gets no flag.
    super(module, true, false, false, virtualFiles);

  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("node.js.quickfix.install.node.module.dependencies.family.name");
  }

}
