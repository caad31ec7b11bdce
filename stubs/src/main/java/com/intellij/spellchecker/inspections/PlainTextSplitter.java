// Stand-in for the host's spellchecker plug-in: splits prose into words: runs of letters (with inner apostrophes); a letter after a
// backslash is an escape, and words shorter than three letters are not checked.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;

import java.util.function.Consumer;

public class PlainTextSplitter implements Splitter {
  private static final PlainTextSplitter INSTANCE = new PlainTextSplitter();
  private static final int MIN_WORD_LENGTH = 3;

  public static PlainTextSplitter getInstance() { return INSTANCE; }

  @Override
  public void split(String text, TextRange range, Consumer<TextRange> consumer) {
    int i = range.getStartOffset(), end = Math.min(range.getEndOffset(), text.length());
    while (i < end) {
      char c = text.charAt(i);
      if (c == '\\') { i += 2; continue; }
      if (!Character.isLetter(c)) { i++; continue; }
      int start = i;
      while (i < end && (Character.isLetter(text.charAt(i))
                         || text.charAt(i) == '\'' && i + 1 < end && Character.isLetter(text.charAt(i + 1)))) i++;
      if (i - start >= MIN_WORD_LENGTH) consumer.accept(new TextRange(start, i));
    }
  }
}
