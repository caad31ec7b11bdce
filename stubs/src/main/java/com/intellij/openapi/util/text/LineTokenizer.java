// Stand-in for the host IDE's platform: splits text into its lines.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;

public final class LineTokenizer {
  private LineTokenizer() { }

  /**
   * The lines of the text (\n, \r\n or \r ending them), without their line breaks unless keepDelimiters; skipLastEmptyLine
   * leaves out the empty line after a final line break.
   */
  public static String[] tokenize(char[] chars, boolean keepDelimiters, boolean skipLastEmptyLine) {
    List<String> lines = new ArrayList<>();
    int start = 0;
    int i = 0;
    while (i < chars.length) {
      char c = chars[i];
      if (c == '\n' || c == '\r') {
        int end = i;
        i += c == '\r' && i + 1 < chars.length && chars[i + 1] == '\n' ? 2 : 1;
        lines.add(new String(chars, start, (keepDelimiters ? i : end) - start));
        start = i;
      }
      else {
        i++;
      }
    }
    if (start < chars.length || !skipLastEmptyLine) lines.add(new String(chars, start, chars.length - start));
    return lines.toArray(new String[0]);
  }

  public static String[] tokenize(CharSequence text, boolean keepDelimiters) {
    return tokenize(text.toString().toCharArray(), keepDelimiters, true);
  }
}
