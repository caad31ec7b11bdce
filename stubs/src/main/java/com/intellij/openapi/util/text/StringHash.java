// Stand-in for the host IDE's platform: a 64-bit hash of a string.
package com.intellij.openapi.util.text;

public final class StringHash {
  private StringHash() { }

  public static long calc(String s) {
    long h = 1125899906842597L;
    for (int i = 0; i < s.length(); i++) h = 31 * h + s.charAt(i);
    return h;
  }
}
