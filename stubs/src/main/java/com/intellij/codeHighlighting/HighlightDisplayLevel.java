// Stand-in for the host IDE's platform: how strongly an inspection's problems are shown by default.
package com.intellij.codeHighlighting;

public final class HighlightDisplayLevel {
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel("ERROR");
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel("WARNING");
  public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel("WEAK WARNING");
  public static final HighlightDisplayLevel INFO = new HighlightDisplayLevel("INFO");
  public static final HighlightDisplayLevel DO_NOT_SHOW = new HighlightDisplayLevel("DO_NOT_SHOW");

  private final String myName;

  private HighlightDisplayLevel(String name) { myName = name; }

  @Override
  public String toString() { return myName; }
}
