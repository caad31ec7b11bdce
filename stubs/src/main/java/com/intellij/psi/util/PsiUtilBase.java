// Stand-in for the host IDE's platform: PSI helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiUtilBase {
  private PsiUtilBase() { }

  /**
   * For an element of a copy of a file (as completion works on), the element of the same class at the same place in
   * the original file; the element itself where its file is no copy; null where the original has none there.
   */
  public static <T extends PsiElement> T getOriginalElement(T element, Class<? extends T> elementClass) {
    PsiFile file = element.getContainingFile();
    PsiFile original = file == null ? null : file.getOriginalFile();
    if (original == null || original == file) return element;
    int offset = element.getTextRange().getStartOffset();
    PsiElement leaf = original.findElementAt(offset);
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (elementClass.isInstance(e) && e.getTextRange().getStartOffset() == offset) return elementClass.cast(e);
    }
    return null;
  }

  /** The text editor of the file's tab when the file is open, else null. */
  public static com.intellij.openapi.editor.Editor findEditor(PsiElement element) {
    PsiFile file = element.getContainingFile();
    com.intellij.openapi.vfs.VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) return null;
    com.intellij.openapi.fileEditor.FileEditorManager manager = com.intellij.openapi.fileEditor.FileEditorManager.getInstance(file.getProject());
    if (manager == null || !manager.isFileOpen(virtualFile)) return null;
    for (com.intellij.openapi.fileEditor.FileEditor editor : manager.getAllEditors(virtualFile)) {
      if (editor instanceof com.intellij.openapi.fileEditor.TextEditor) return ((com.intellij.openapi.fileEditor.TextEditor)editor).getEditor();
    }
    return null;
  }
}
