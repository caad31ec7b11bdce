// Stand-in for the host IDE's platform: opens an element's file in an editor, with the caret at the element.
package com.intellij.ide.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class EditorHelper {
  private EditorHelper() { }

  public static Editor openInEditor(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null || file.getVirtualFile() == null) return null;
    return FileEditorManager.getInstance(element.getProject())
      .openTextEditor(new OpenFileDescriptor(element.getProject(), file.getVirtualFile(), element.getTextOffset()), true);
  }
}
