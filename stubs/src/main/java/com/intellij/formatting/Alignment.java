// Stand-in for the host IDE's platform: ties blocks whose starts are to be in one column.
package com.intellij.formatting;

public class Alignment {
  private final boolean myAllowBackwardShift;

  private Alignment(boolean allowBackwardShift) { myAllowBackwardShift = allowBackwardShift; }

  public static Alignment createAlignment() { return new Alignment(false); }
  public static Alignment createAlignment(boolean allowBackwardShift) { return new Alignment(allowBackwardShift); }

  public boolean isAllowBackwardShift() { return myAllowBackwardShift; }
}
