package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ActionScript's resolve rules.
 */
public final class ActionScriptResolveUtil {
  private ActionScriptResolveUtil() { }

  /**
   * The package of an MXML file's script (the file's folder below the source root, dotted); null when the element is
   * not in script embedded in an MXML file.
   */
  @Nullable
  public static String findPackageForMxml(@NotNull PsiElement element) {
    PsiElement context = element.getContainingFile() != null ? element.getContainingFile().getContext() : null;
    PsiFile file = context != null ? context.getContainingFile() : null;
    VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    if (virtualFile == null || !"mxml".equalsIgnoreCase(virtualFile.getExtension())) return null;
    VirtualFile sourceRoot = ProjectRootManager.getInstance(file.getProject()).getFileIndex().getSourceRootForFile(virtualFile);
    String basePath = sourceRoot != null ? sourceRoot.getPath() : file.getProject().getBasePath();
    VirtualFile folder = virtualFile.getParent();
    if (basePath == null || folder == null || !folder.getPath().startsWith(basePath)) return null;
    return StringUtil.trimStart(folder.getPath().substring(basePath.length()), "/").replace('/', '.');
  }

  /** A name with its internal-namespace prefix ("internal::name") cut off. */
  @Nullable
  public static String replaceInternalName(@Nullable String name) {
    if (name == null) return null;
    int index = name.lastIndexOf("::");
    return index >= 0 ? name.substring(index + 2) : name;
  }

  /** Whether the function is the get or set accessor that stands for the class's variable of the same name. */
  public static boolean fieldIsImplicitAccessorMethod(@NotNull JSFunction function, @NotNull JSVariable variable) {
    if (!function.isGetProperty() && !function.isSetProperty()) return false;
    PsiElement functionClass = function.getParent();
    PsiElement variableClass = variable.getParent() != null ? variable.getParent().getParent() : null;
    return functionClass instanceof JSClass && functionClass == variableClass;
  }

  /** Whether the ActionScript declaration is file-local: declared at the top of its file, outside the file's package. */
  public static boolean isFileLocalSymbol(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof com.intellij.lang.javascript.psi.JSVarStatement) parent = parent.getParent();
    return parent instanceof com.intellij.lang.javascript.psi.JSFile && element.getContainingFile().getLanguage() == com.intellij.lang.javascript.JavaScriptSupportLoader.ECMA_SCRIPT_L4;
  }
}
