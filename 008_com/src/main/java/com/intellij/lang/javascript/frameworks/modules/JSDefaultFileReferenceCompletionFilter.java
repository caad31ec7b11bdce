/*
 * Filters completion candidates for file references, rejecting any item whose name starts with a
 * dot, any directory named like a library directory, and the very file that holds the reference.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class JSDefaultFileReferenceCompletionFilter implements Condition<PsiFileSystemItem> {

  protected final @Nullable VirtualFile myFile;

  public JSDefaultFileReferenceCompletionFilter(@Nullable PsiElement element) {
    // Null when the element has no virtual file; then the last check also rejects items that lack
    // one.
    myFile = PsiUtilCore.getVirtualFile(element);
  }

  @Override
  public boolean value(PsiFileSystemItem el) {
    final String name = el.getName();
    return !StringUtil.startsWithChar(name, '.') &&
           !(el.isDirectory() && ArrayUtil.contains(name, JSLibraryUtil.LIBRARY_DIR_NAMES)) &&
           !Objects.equals(myFile, el.getVirtualFile());
  }
}
