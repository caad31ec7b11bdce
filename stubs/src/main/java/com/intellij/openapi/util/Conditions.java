// Stand-in for the host IDE's platform: ready-made conditions.
package com.intellij.openapi.util;

public final class Conditions {
  private Conditions() { }

  public static <T> Condition<T> alwaysTrue() { return t -> true; }
}
