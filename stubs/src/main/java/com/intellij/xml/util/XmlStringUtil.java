// Stand-in for the host IDE's XML plug-in: XML/HTML string helpers.
package com.intellij.xml.util;

public final class XmlStringUtil {
  private XmlStringUtil() { }

  public static String wrapInHtml(CharSequence text) { return "<html>" + text + "</html>"; }

  /** The text with the characters XML gives a meaning to (&, <, >, quotes) written as entities; null for null. */
  public static String escapeString(String text) {
    if (text == null) return null;
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }
}
