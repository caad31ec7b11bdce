// Stand-in for the host IDE's platform: the indent and alignment a new child block would get.
package com.intellij.formatting;

public class ChildAttributes {
  private final Indent myChildIndent;
  private final Alignment myAlignment;

  public ChildAttributes(Indent childIndent, Alignment alignment) {
    myChildIndent = childIndent;
    myAlignment = alignment;
  }

  public Indent getChildIndent() { return myChildIndent; }
  public Alignment getAlignment() { return myAlignment; }
}
