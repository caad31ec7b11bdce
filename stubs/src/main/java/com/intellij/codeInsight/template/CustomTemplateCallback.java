// Stand-in for the host IDE's platform: what a custom live template (Emmet) is expanded with: the editor, its file and the
// element the caret stands after.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CustomTemplateCallback {
  private final Editor myEditor;
  private final PsiFile myFile;

  public CustomTemplateCallback(Editor editor, PsiFile file) {
    myEditor = editor;
    myFile = file;
  }

  public Editor getEditor() { return myEditor; }

  public PsiFile getFile() { return myFile; }

  public Project getProject() { return myFile.getProject(); }

  /** The element before the caret (at the caret when nothing is before it), else the file. */
  public PsiElement getContext() {
    int offset = myEditor.getCaretModel().getOffset();
    PsiElement element = offset > 0 ? myFile.findElementAt(offset - 1) : myFile.findElementAt(offset);
    return element != null ? element : myFile;
  }
}
