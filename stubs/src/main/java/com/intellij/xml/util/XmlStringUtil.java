// Stand-in for the host IDE's XML plug-in: XML/HTML string helpers.
package com.intellij.xml.util;

public final class XmlStringUtil {
  private XmlStringUtil() { }

  public static String wrapInHtml(CharSequence text) { return "<html>" + text + "</html>"; }
}
