// Stand-in for the host IDE's platform: an editor of a language injected in a host file's text.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.psi.PsiFile;

public interface EditorWindow extends EditorEx {
  PsiFile getInjectedFile();
}
