// Stand-in for the host IDE's platform: the indent of a block relative to its parent block.
package com.intellij.formatting;

public class Indent {
  public enum Type { NONE, NORMAL, CONTINUATION, SPACES, ABSOLUTE_NONE }

  private static final Indent NONE = new Indent(Type.NONE, 0);
  private static final Indent NORMAL = new Indent(Type.NORMAL, 0);
  private static final Indent ABSOLUTE_NONE = new Indent(Type.ABSOLUTE_NONE, 0);

  private final Type myType;
  private final int mySpaces;

  private Indent(Type type, int spaces) {
    myType = type;
    mySpaces = spaces;
  }

  public static Indent getNoneIndent() { return NONE; }
  public static Indent getNormalIndent() { return NORMAL; }
  public static Indent getAbsoluteNoneIndent() { return ABSOLUTE_NONE; }
  public static Indent getContinuationIndent() { return new Indent(Type.CONTINUATION, 0); }
  /** A smart indent is the indent of its type here. */
  public static Indent getSmartIndent(Type type) { return type == Type.NORMAL ? NORMAL : type == Type.CONTINUATION ? getContinuationIndent() : NONE; }
  /** The continuation indent (the first line of the block is the one not indented: its parent's start). */
  public static Indent getContinuationWithoutFirstIndent() { return getContinuationIndent(); }
  public static Indent getSpaceIndent(int spaces) { return new Indent(Type.SPACES, spaces); }
  /**
   * relativeToDirectParent is ignored here, unlike the platform, which keeps it.
   */
  public static Indent getSpaceIndent(int spaces, boolean relativeToDirectParent) { return new Indent(Type.SPACES, spaces); }

  public Type getType() { return myType; }
  public int getSpaces() { return mySpaces; }

  @Override
  public String toString() { return myType == Type.SPACES ? "<Indent: SPACES " + mySpaces + ">" : "<Indent: " + myType + ">"; }
}
