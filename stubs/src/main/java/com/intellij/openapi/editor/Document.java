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
}
