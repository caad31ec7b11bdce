// Stand-in for the host IDE's platform: reads and writes settings as <option name="NAME" value="VALUE"/> children of an element.
package com.intellij.openapi.util;

import org.jdom.Element;

public final class JDOMExternalizerUtil {
  private JDOMExternalizerUtil() { }

  public static void writeField(Element root, String fieldName, String value) {
    root.addContent(new Element("option").setAttribute("name", fieldName).setAttribute("value", value == null ? "" : value));
  }

  public static String readField(Element parent, String fieldName) { return readField(parent, fieldName, null); }

  /** Writes the value as the element's child <NAME value="VALUE"/> (a null value writes nothing). */
  public static void writeCustomField(Element parent, String fieldName, String value) {
    if (value != null) parent.addContent(new Element(fieldName).setAttribute("value", value));
  }

  /** The value of the element's child <NAME value="..."/>, or null. */
  public static String readCustomField(Element parent, String fieldName) {
    Element element = parent.getChild(fieldName);
    return element == null ? null : element.getAttributeValue("value");
  }

  public static String readField(Element parent, String fieldName, String defaultValue) {
    for (Object child : parent.getChildren("option")) {
      Element option = (Element)child;
      if (fieldName.equals(option.getAttributeValue("name"))) {
        String value = option.getAttributeValue("value");
        return value != null ? value : defaultValue;
      }
    }
    return defaultValue;
  }
}
