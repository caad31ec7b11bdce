// Stand-in for the host IDE's platform: the white space wanted between two blocks: spaces (when on one line), line feeds, and whether
// the line breaks and blank lines already there are kept; a dependent spacing wants a line feed only where its range's text spans
// lines.
package com.intellij.formatting;

public class Spacing {
  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;
  private final boolean myKeepLineBreaks;
  private final int myKeepBlankLines;
  private final boolean myReadOnly;
  private com.intellij.openapi.util.TextRange myDependency;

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

  public static Spacing createDependentLFSpacing(int minSpaces, int maxSpaces, com.intellij.openapi.util.TextRange dependency,
                                                 boolean keepLineBreaks, int keepBlankLines) {
    Spacing spacing = new Spacing(minSpaces, maxSpaces, 0, keepLineBreaks, keepBlankLines, false);
    spacing.myDependency = dependency;
    return spacing;
  }

  /** The range whose text spanning lines asks for a line feed (null: not a dependent spacing). */
  public com.intellij.openapi.util.TextRange getDependency() { return myDependency; }

  public int getMinSpaces() { return myMinSpaces; }
  public int getMaxSpaces() { return myMaxSpaces; }
  public int getMinLineFeeds() { return myMinLineFeeds; }
  public boolean shouldKeepLineFeeds() { return myKeepLineBreaks; }
  public int getKeepBlankLines() { return myKeepBlankLines; }
  /**
   * Always false here, since no factory in this stub makes a read-only spacing, though the
   * platform offers one.
   */
  public boolean isReadOnly() { return myReadOnly; }

  @Override
  public String toString() {
    return "<Spacing: minSpaces=" + myMinSpaces + " maxSpaces=" + myMaxSpaces + " minLineFeeds=" + myMinLineFeeds + ">";
  }
}
