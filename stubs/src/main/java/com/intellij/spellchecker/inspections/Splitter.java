// Stand-in for the host's spellchecker plug-in: splits a text into the words to check.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;

import java.util.function.Consumer;

public interface Splitter {
  /** Hands each word within the range to the consumer, as a range of the text. */
  void split(String text, TextRange range, Consumer<TextRange> consumer);
}
