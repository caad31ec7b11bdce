// Stand-in for the host IDE's platform: a document over a text, with the offsets where its lines start.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;

import java.util.ArrayList;
import java.util.List;

public class DocumentImpl implements Document {
  private final List<Integer> myLineStarts = new ArrayList<>();

  public DocumentImpl(CharSequence text) {
    myLineStarts.add(0);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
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
}
