// Stand-in for the host IDE's platform: where parameter info is asked for (file, editor, offset) and what it found to show.
package com.intellij.lang.parameterInfo;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface CreateParameterInfoContext {
  Project getProject();

  PsiFile getFile();

  Editor getEditor();

  int getOffset();

  Object[] getItemsToShow();

  void setItemsToShow(Object[] items);

  /** Shows the hint for the element at the offset with the handler's items. */
  void showHint(PsiElement element, int offset, ParameterInfoHandler handler);
}
