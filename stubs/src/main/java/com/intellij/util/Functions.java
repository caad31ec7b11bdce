// Stand-in for the host IDE's platform: common functions, with only the members the parts call.
package com.intellij.util;

public final class Functions {
  private Functions() { }

  /** The function that gives back its argument. */
  @SuppressWarnings("unchecked")
  public static <A, B> Function<A, B> id() { return a -> (B)a; }
}
