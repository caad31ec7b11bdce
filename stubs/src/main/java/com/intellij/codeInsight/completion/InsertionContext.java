// Stand-in for the host IDE's platform: where an item of the completion list was inserted: the file and the inserted range.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiFile;

public class InsertionContext {
  private final PsiFile myFile;
  private final int myStartOffset;
  private final int myTailOffset;

  public InsertionContext(PsiFile file, int startOffset, int tailOffset) {
    myFile = file;
    myStartOffset = startOffset;
    myTailOffset = tailOffset;
  }

  public PsiFile getFile() { return myFile; }
  public int getStartOffset() { return myStartOffset; }
  public int getTailOffset() { return myTailOffset; }
}
