// Stand-in for the host IDE's XML plug-in: makes XML elements from text.
package com.intellij.psi;

public final class XmlElementFactoryImpl {
  private XmlElementFactoryImpl() { }

  /** The value in quotes: double quotes, unless it holds one (then single quotes, or double with it escaped). */
  public static String quoteValue(String value) {
    if (!value.contains("\"")) return "\"" + value + "\"";
    if (!value.contains("'")) return "'" + value + "'";
    return "\"" + value.replace("\"", "&quot;") + "\"";
  }
}
