// Stand-in for the host IDE's platform: a file's text split into lines, which can be changed (telling its listeners).
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentListener;

public interface Document {
  /** The number of lines; a text ending in a line break has an empty last line. */
  int getLineCount();
  /** The offset where the line (counted from 0) starts. */
  int getLineStartOffset(int line);
  /** The line (counted from 0) the offset is on. */
  int getLineNumber(int offset);
  /** The offset where the line (counted from 0) ends, before its line break. */
  default int getLineEndOffset(int line) {
    int end = line + 1 < getLineCount() ? getLineStartOffset(line + 1) : getTextLength();
    String text = getText();
    while (end > getLineStartOffset(line) && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) end--;
    return end;
  }

  String getText();
  default int getTextLength() { return getText().length(); }
  default CharSequence getCharsSequence() { return getText(); }
  default CharSequence getImmutableCharSequence() { return getText(); }
  default String getText(com.intellij.openapi.util.TextRange range) { return range.substring(getText()); }
  void replaceString(int startOffset, int endOffset, CharSequence text);
  default void setText(CharSequence text) { replaceString(0, getTextLength(), text); }
  default void insertString(int offset, CharSequence text) { replaceString(offset, offset, text); }
  default void deleteString(int startOffset, int endOffset) { replaceString(startOffset, endOffset, ""); }
  /** Grows by one with each change. */
  long getModificationStamp();
  void addDocumentListener(DocumentListener listener);
  void removeDocumentListener(DocumentListener listener);
  /** Adds the listener until the parent is disposed. */
  default void addDocumentListener(DocumentListener listener, com.intellij.openapi.Disposable parent) {
    addDocumentListener(listener);
    com.intellij.openapi.util.Disposer.register(parent, () -> removeDocumentListener(listener));
  }

  default RangeMarker createRangeMarker(int startOffset, int endOffset) {
    return createRangeMarker(new com.intellij.openapi.util.TextRange(startOffset, endOffset));
  }

  /** A range that follows the document's changes: an edit before it shifts it, one inside it grows or shrinks it. */
  default RangeMarker createRangeMarker(com.intellij.openapi.util.TextRange range) {
    Document document = this;
    int[] bounds = {range.getStartOffset(), range.getEndOffset()};
    addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(com.intellij.openapi.editor.event.DocumentEvent e) {
        int start = e.getOffset(), oldEnd = start + e.getOldFragment().length(), delta = e.getNewFragment().length() - e.getOldFragment().length();
        if (oldEnd <= bounds[0]) { bounds[0] += delta; bounds[1] += delta; }
        else if (start < bounds[1]) bounds[1] = Math.max(bounds[0], bounds[1] + delta);
      }
    });
    return new RangeMarker() {
      @Override public Document getDocument() { return document; }
      @Override public int getStartOffset() { return bounds[0]; }
      @Override public int getEndOffset() { return bounds[1]; }
      // Always valid here, even after its whole text is deleted; the platform's marker then turns
      // invalid.
      @Override public boolean isValid() { return true; }
    };
  }
}
