// Stand-in for the host IDE's platform: takes part in what Enter does in an editor: before the line break is typed and after.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;

public interface EnterHandlerDelegate {
  com.intellij.openapi.extensions.ExtensionPointName<EnterHandlerDelegate> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.enterHandlerDelegate");

  enum Result { Default, Continue, DefaultForceIndent, DefaultSkipIndent, Stop }

  Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffset, Ref<Integer> caretAdvance, DataContext dataContext);

  /** As the host's Enter calls it: with the Enter handler that types the line break; by default as without it. */
  default Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffset, Ref<Integer> caretAdvance, DataContext dataContext,
                                 com.intellij.openapi.editor.actionSystem.EditorActionHandler originalHandler) {
    return preprocessEnter(file, editor, caretOffset, caretAdvance, dataContext);
  }

  Result postProcessEnter(PsiFile file, Editor editor, DataContext dataContext);
}
