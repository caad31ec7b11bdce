// Stand-in for the host IDE's platform: a file's text split into lines.
package com.intellij.openapi.editor;

public interface Document {
  /** The number of lines; a text ending in a line break has an empty last line. */
  int getLineCount();
  /** The offset where the line (counted from 0) starts. */
  int getLineStartOffset(int line);
  /** The line (counted from 0) the offset is on. */
  int getLineNumber(int offset);
}
