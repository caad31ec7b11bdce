// Stand-in for the host IDE's platform: the pieces of highlighted text that rich copy and highlighted documentation are made of.
package com.intellij.openapi.editor.richcopy;

import com.intellij.openapi.editor.markup.TextAttributes;

public final class SyntaxInfoBuilder {
  private SyntaxInfoBuilder() { }

  /** Ranges of the text with their attributes, in order: advance() before the first range is read. */
  public interface RangeIterator {
    boolean atEnd();

    void advance();

    int getRangeStart();

    int getRangeEnd();

    TextAttributes getTextAttributes();

    void dispose();
  }
}
