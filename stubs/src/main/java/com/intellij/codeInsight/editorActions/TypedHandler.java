// Stand-in for the host IDE's platform: typing a character into an editor, with the registered typed handlers asked in turn
// (typedHandler): whether it pops something up, before a selection it replaces goes, before it goes into the document (a STOP
// types nothing more) and after it went in at the caret (the caret after it).
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public final class TypedHandler {
  private TypedHandler() { }

  public static void type(Editor editor, PsiFile file, char c) {
    Project project = file.getProject();
    java.util.List<TypedHandlerDelegate> delegates = TypedHandlerDelegate.EP_NAME.getExtensionList();
    for (TypedHandlerDelegate delegate : delegates) {
      if (delegate.checkAutoPopup(c, project, editor, file) == TypedHandlerDelegate.Result.STOP) break;
    }
    if (editor.getSelectionModel().hasSelection()) {
      for (TypedHandlerDelegate delegate : delegates) {
        if (delegate.beforeSelectionRemoved(c, project, editor, file) == TypedHandlerDelegate.Result.STOP) return;
      }
      int start = editor.getSelectionModel().getSelectionStart();
      editor.getDocument().deleteString(start, editor.getSelectionModel().getSelectionEnd());
      editor.getSelectionModel().removeSelection();
      editor.getCaretModel().moveToOffset(start);
    }
    for (TypedHandlerDelegate delegate : delegates) {
      if (delegate.beforeCharTyped(c, project, editor, file, file.getFileType()) == TypedHandlerDelegate.Result.STOP) return;
    }
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, String.valueOf(c));
    editor.getCaretModel().moveToOffset(offset + 1);
    for (TypedHandlerDelegate delegate : delegates) {
      if (delegate.charTyped(c, project, editor, file) == TypedHandlerDelegate.Result.STOP) return;
    }
  }
}
