// Stand-in for the host IDE's platform: a plug-in's part in typing a character into an editor (extension point typedHandler):
// asked whether the character pops up completion, before a selection the character replaces is removed, before the character
// goes into the document and after it went in; STOP ends the asking of the later delegates (and, before typing, the typing).
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class TypedHandlerDelegate {
  public static final ExtensionPointName<TypedHandlerDelegate> EP_NAME = ExtensionPointName.create("com.intellij.typedHandler");

  public enum Result { STOP, CONTINUE, DEFAULT }

  public Result checkAutoPopup(char charTyped, Project project, Editor editor, PsiFile file) {
    return Result.CONTINUE;
  }

  public Result beforeSelectionRemoved(char c, Project project, Editor editor, PsiFile file) {
    return Result.CONTINUE;
  }

  public Result beforeCharTyped(char c, Project project, Editor editor, PsiFile file, FileType fileType) {
    return Result.CONTINUE;
  }

  public Result charTyped(char c, Project project, Editor editor, PsiFile file) {
    return Result.CONTINUE;
  }
}
