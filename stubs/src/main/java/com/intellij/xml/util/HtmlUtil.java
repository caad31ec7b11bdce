// Stand-in for the host IDE's XML plug-in: HTML helpers.
package com.intellij.xml.util;

public final class HtmlUtil {
  private HtmlUtil() { }

  private static final java.util.Set<String> SINGLE_TAGS = java.util.Set.of(
    "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr");

  /** Whether the HTML tag is a void one (never has content or an end tag). */
  public static boolean isSingleHtmlTag(String tagName) {
    return tagName != null && SINGLE_TAGS.contains(tagName.toLowerCase(java.util.Locale.ROOT));
  }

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
