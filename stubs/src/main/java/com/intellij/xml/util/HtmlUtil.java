// Stand-in for the host IDE's XML plug-in: HTML helpers.
package com.intellij.xml.util;

public final class HtmlUtil {
  private HtmlUtil() { }

  /** True for an address that is not a local path: one with a scheme ("http://", "data:", "mailto:" ...) or starting with "//". */
  public static boolean hasHtmlPrefix(String url) {
    if (url == null) return false;
    if (url.startsWith("//")) return true;
    int colon = url.indexOf(':');
    if (colon <= 1) return false;
    for (int i = 0; i < colon; i++) {
      char c = url.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) return false;
    }
    return true;
  }
}
