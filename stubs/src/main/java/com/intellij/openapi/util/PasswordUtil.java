// Stand-in for the host IDE's platform: the reversible scrambling of a password stored in a settings file (not encryption:
// it only keeps the password from being read at a glance). Each character becomes four hex digits of its code XOR a mask.
package com.intellij.openapi.util;

public final class PasswordUtil {
  private static final int MASK = 0x5a3c;

  private PasswordUtil() { }

  public static String encodePassword(String password) {
    if (password == null) return "";
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < password.length(); i++) result.append(String.format("%04x", password.charAt(i) ^ MASK));
    return result.toString();
  }

  public static String decodePassword(String encoded) throws NumberFormatException {
    if (encoded == null) return "";
    if (encoded.length() % 4 != 0) throw new NumberFormatException("Illegal encoded password length: " + encoded.length());
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < encoded.length(); i += 4) result.append((char)(Integer.parseInt(encoded.substring(i, i + 4), 16) ^ MASK));
    return result.toString();
  }
}
