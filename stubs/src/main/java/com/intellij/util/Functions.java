// Stand-in for the host IDE's platform: common functions, with only the members the parts call.
package com.intellij.util;

public final class Functions {
  private Functions() { }

  /** The function that gives a pair's first item. */
  public static <A> Function<com.intellij.openapi.util.Pair<A, ?>, A> pairFirst() { return pair -> pair.first; }

  /** The function that gives back its argument. */
  @SuppressWarnings("unchecked")
  public static <A, B> Function<A, B> id() { return a -> (B)a; }
}
