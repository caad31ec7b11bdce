// Stand-in for the host IDE's platform: ties blocks whose starts are to be in one column.
package com.intellij.formatting;

public class Alignment {
  public static Alignment createAlignment(boolean allowBackwardShift) { return new Alignment(); }

  public static Alignment createAlignment() { return new Alignment(); }
}
