// Stand-in for the host IDE's platform: what a completion runs on: the element at the caret in a copy of the file (with the dummy
// identifier inserted at the caret), the original file and the caret offset.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final CompletionType myType;
  private final int myOffset;

  public CompletionParameters(PsiElement position, PsiFile originalFile, CompletionType completionType, int offset) {
    myPosition = position;
    myOriginalFile = originalFile;
    myType = completionType;
    myOffset = offset;
  }

  /** The leaf at the caret in the file's copy. */
  public PsiElement getPosition() { return myPosition; }

  /** The leaf of the original file where the position starts, or null. */
  public PsiElement getOriginalPosition() { return myOriginalFile.findElementAt(myPosition.getTextRange().getStartOffset()); }

  public PsiFile getOriginalFile() { return myOriginalFile; }
  public CompletionType getCompletionType() { return myType; }
  public int getOffset() { return myOffset; }

  /** The editor completion was called in: that of the original file (opened in the editors). */
  public com.intellij.openapi.editor.Editor getEditor() {
    com.intellij.openapi.vfs.VirtualFile file = myOriginalFile.getVirtualFile();
    if (file == null) return null;
    // This opens the file in an editor if it is not open; the platform returns the editor
    // completion ran in.
    for (com.intellij.openapi.fileEditor.FileEditor editor : com.intellij.openapi.fileEditor.FileEditorManager.getInstance(myOriginalFile.getProject()).openFile(file, false)) {
      if (editor instanceof com.intellij.openapi.fileEditor.TextEditor) return ((com.intellij.openapi.fileEditor.TextEditor)editor).getEditor();
    }
    return null;
  }

  /** Whether the lookup popped up by itself while typing: never here (completion is called at the offset). */
  public boolean isAutoPopup() { return false; }

  /** How many times in a row completion was called at the place: once here. */
  public int getInvocationCount() { return 1; }

  /** Whether completion was called again at the same place to see more: never here (it runs once). */
  public boolean isExtendedCompletion() { return getInvocationCount() > 1; }
}
