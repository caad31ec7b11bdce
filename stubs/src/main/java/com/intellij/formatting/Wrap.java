// Stand-in for the host IDE's platform: wrapping of a block (this host's formatter does not wrap long lines).
package com.intellij.formatting;

public class Wrap {
  private final WrapType myType;

  private Wrap(WrapType type) {
    myType = type;
  }

  public static Wrap createWrap(WrapType type, boolean wrapFirstElement) { return new Wrap(type); }

  /**
   * Ignores parentWrap and wrapFirstElement, unlike the platform.
   */
  public static Wrap createChildWrap(Wrap parentWrap, WrapType type, boolean wrapFirstElement) { return new Wrap(type); }

  public WrapType getType() { return myType; }
}
