// Stand-in for the host IDE's platform: moving over characters of a text.
package com.intellij.util.text;

public final class CharArrayUtil {
  private CharArrayUtil() { }

  /** The first offset from the given one whose character is not among the characters (the text's length when none). */
  public static int shiftForward(CharSequence text, int offset, String chars) {
    int i = offset;
    while (i < text.length() && chars.indexOf(text.charAt(i)) >= 0) i++;
    return i;
  }

  /** The last offset at or before the given one whose character is not among the characters (-1 when none). */
  public static int shiftBackward(CharSequence text, int offset, String chars) {
    int i = Math.min(offset, text.length() - 1);
    while (i >= 0 && chars.indexOf(text.charAt(i)) >= 0) i--;
    return i;
  }

  /** The first offset from the given one whose character is among the characters (the text's length when none). */
  public static int shiftForwardUntil(CharSequence text, int offset, String chars) {
    int i = offset;
    while (i < text.length() && chars.indexOf(text.charAt(i)) < 0) i++;
    return i;
  }
}
