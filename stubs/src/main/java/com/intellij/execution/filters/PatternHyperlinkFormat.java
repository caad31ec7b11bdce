// Stand-in for the host IDE's platform: a pattern of file references whose groups hold the parts named (in order).
package com.intellij.execution.filters;

import java.util.regex.Pattern;

public class PatternHyperlinkFormat {
  private final Pattern myPattern;
  private final PatternHyperlinkPart[] myLinkParts;

  /**
   * Ignores zero-based flags, unlike the platform.
   */
  public PatternHyperlinkFormat(Pattern pattern, boolean zeroBasedLineNumbering, boolean zeroBasedColumnNumbering, PatternHyperlinkPart... linkParts) {
    myPattern = pattern;
    myLinkParts = linkParts;
  }

  public Pattern getPattern() { return myPattern; }

  public PatternHyperlinkPart[] getLinkParts() { return myLinkParts; }
}
