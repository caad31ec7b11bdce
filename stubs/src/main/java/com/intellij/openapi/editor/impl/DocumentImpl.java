// Stand-in for the host IDE's platform: a document over a text, with the offsets where its lines start; a change tells the
// document's listeners.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentImpl implements Document {
  private final List<Integer> myLineStarts = new ArrayList<>();
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();
  private String myText;
  private long myModificationStamp;

  public DocumentImpl(CharSequence text) {
    setTextInternal(text);
  }

  public DocumentImpl(CharSequence text, boolean forUseInNonAWTThread) { this(text); }

  /** A range that edits are not to change (noted only: this host's document does not guard it). */
  public void createGuardedBlock(int startOffset, int endOffset) { }

  private void setTextInternal(CharSequence text) {
    myText = text.toString();
    myLineStarts.clear();
    myLineStarts.add(0);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // A lone \r also ends a line here, while the platform's document refuses text with \r unless
      // it is made to accept it.
      if (c == '\n' || c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n')) myLineStarts.add(i + 1);
    }
  }

  @Override public int getLineCount() { return myLineStarts.size(); }

  @Override
  public int getLineNumber(int offset) {
    int line = java.util.Collections.binarySearch(myLineStarts, offset);
    return line >= 0 ? line : -line - 2;
  }

  @Override
  public int getLineStartOffset(int line) {
    if (line < 0 || line >= myLineStarts.size()) throw new IndexOutOfBoundsException("Wrong line: " + line + ", line count: " + myLineStarts.size());
    return myLineStarts.get(line);
  }

  @Override public String getText() { return myText; }

  @Override
  public void replaceString(int startOffset, int endOffset, CharSequence text) {
    String oldFragment = myText.substring(startOffset, endOffset);
    DocumentEvent event = new DocumentEvent(this, startOffset, oldFragment, text);
    for (DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
    setTextInternal(myText.substring(0, startOffset) + text + myText.substring(endOffset));
    myModificationStamp++;
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  @Override public long getModificationStamp() { return myModificationStamp; }
  @Override public void addDocumentListener(DocumentListener listener) { myListeners.add(listener); }
  @Override public void removeDocumentListener(DocumentListener listener) { myListeners.remove(listener); }
}
