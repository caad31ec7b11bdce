package com.intellij.lang.javascript.modules;

import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Names by which node modules are required from a place. */
public final class NodeJSModulesSearcher {
  private NodeJSModulesSearcher() { }

  /** Whether the file is the source of a node core module (then it is imported by its bare name: "fs"). */
  public static boolean isCoreModuleFile(@NotNull PsiElement place, @NotNull VirtualFile file) {
    return NodeCoreLibraryManager.getInstance(place.getProject()).isCoreModuleLibraryFile(file);
  }

  /** The module name by which the place imports the element of the file (node resolution from the place's package). */
  @Nullable
  public static JSModuleNameInfo getModuleInfo(@NotNull PsiElement place, @NotNull PsiElement elementToImport, @NotNull PsiFile file) {
    // null when the file has no virtual file, which ends the search.
    VirtualFile vFile = file.getOriginalFile().getVirtualFile();
    return vFile == null ? null : ES6CreateImportUtil.getExternalFileModuleName(elementToImport, vFile, place, true);
  }

  /** What a fix imports from the module the info names, or null when there is no usable name. */
  @Nullable
  public static JSModuleFixDescriptor createFixDescriptionFromFile(@Nullable JSModuleNameInfo info,
                                                                   @NotNull ModuleFixCreator.ModuleType type,
                                                                   @NotNull String refName,
                                                                   @Nullable String exportedName) {
    // A missing name, an empty one, or one whose resolved file is no longer valid gives no fix.
    if (info == null || !info.isValid()) return null;
    return new JSModuleFixDescriptor(info, type, refName, exportedName);
  }
}
