// Stand-in for the host IDE's platform: the white space wanted between two blocks: spaces (when on one line), line feeds, and whether
// the line breaks and blank lines already there are kept.
package com.intellij.formatting;

public class Spacing {
  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;
  private final boolean myKeepLineBreaks;
  private final int myKeepBlankLines;
  private final boolean myReadOnly;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines, boolean readOnly) {
    myMinSpaces = minSpaces;
    myMaxSpaces = Math.max(minSpaces, maxSpaces);
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
    myReadOnly = readOnly;
  }

  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines, false);
  }

  public int getMinSpaces() { return myMinSpaces; }
  public int getMaxSpaces() { return myMaxSpaces; }
  public int getMinLineFeeds() { return myMinLineFeeds; }
  public boolean shouldKeepLineFeeds() { return myKeepLineBreaks; }
  public int getKeepBlankLines() { return myKeepBlankLines; }
  public boolean isReadOnly() { return myReadOnly; }

  @Override
  public String toString() {
    return "<Spacing: minSpaces=" + myMinSpaces + " maxSpaces=" + myMaxSpaces + " minLineFeeds=" + myMinLineFeeds + ">";
  }
}
