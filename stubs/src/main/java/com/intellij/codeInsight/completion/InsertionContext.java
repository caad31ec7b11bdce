// Stand-in for the host IDE's platform: where an item of the completion list was just inserted: the file, its editor and document,
// the range the item's lookup string took (start and tail offsets) and the character that chose the item.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class InsertionContext {
  private final PsiFile myFile;
  private final Editor myEditor;
  private final char myCompletionChar;
  private int myStartOffset;
  private int myTailOffset;
  private boolean myAddCompletionChar;

  public InsertionContext(PsiFile file, Editor editor, char completionChar, int startOffset, int tailOffset) {
    myFile = file;
    myEditor = editor;
    myCompletionChar = completionChar;
    myStartOffset = startOffset;
    myTailOffset = tailOffset;
  }

  public PsiFile getFile() { return myFile; }
  public Editor getEditor() { return myEditor; }
  public Document getDocument() { return myEditor.getDocument(); }
  public Project getProject() { return myFile.getProject(); }
  public int getStartOffset() { return myStartOffset; }
  public int getTailOffset() { return myTailOffset; }
  public void setTailOffset(int offset) { myTailOffset = offset; }
  public int getSelectionEndOffset() { return myTailOffset; }
  public char getCompletionChar() { return myCompletionChar; }
  /**
   * The flag is only stored here; the platform's lookup types the completion character when it is
   * set.
   */
  public void setAddCompletionChar(boolean addCompletionChar) { myAddCompletionChar = addCompletionChar; }
  public boolean shouldAddCompletionChar() { return myAddCompletionChar; }

  /** Brings the file's tree in step with the document. */
  public void commitDocument() { PsiDocumentManager.getInstance(getProject()).commitDocument(getDocument()); }
}
