// Stand-in for the host IDE's XML plug-in: XML helpers.
package com.intellij.xml.util;

public final class XmlUtil {
  private XmlUtil() { }

  /** The text with the XML special characters replaced by entities. */
  public static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }
}
