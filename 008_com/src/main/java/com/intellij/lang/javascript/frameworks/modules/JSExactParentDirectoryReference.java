/*
 * A directory-only form of the exact file reference: each existing candidate path resolves to its
 * directory with no package main-file lookup, and no extensions are tried. Binding it to another
 * directory rewrites its text with the module name the ES6 import path builder computes for that
 * directory.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfigurationImpl;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class JSExactParentDirectoryReference extends JSExactFileReference implements JSParentReference {

  public JSExactParentDirectoryReference(@NotNull PsiElement host,
                                         @NotNull TextRange rangeInHost,
                                         @NotNull Collection<String> filePaths) {
    super(host, rangeInHost, filePaths, null);
  }

  @Override
  protected boolean directoryOnly() {
    return true;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    VirtualFile toBind = PsiUtilCore.getVirtualFile(element);
    // Targets that are not directories, or have no virtual file, leave the text unchanged and
    // return the element as given.
    if (toBind == null || !toBind.isDirectory()) {
      return element;
    }
    PsiElement context = getElement();
    JSImportPathBuilder builder = JSImportPathBuilder.createBuilder(new JSImportPathConfigurationImpl(context, toBind));
    JSModuleNameInfo moduleInfo = ES6CreateImportUtil.getExternalFileModuleName(builder);
    // An absent or invalid module name likewise returns the element without editing the text.
    if (moduleInfo == null || !moduleInfo.isValid()) {
      return element;
    }
    return JSReferencePathUpdater.renameWithManipulator(context, getRangeInElement(), moduleInfo.getModuleName());
  }
}
