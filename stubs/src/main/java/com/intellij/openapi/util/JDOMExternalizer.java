// Stand-in for the host IDE's platform: reads and writes settings in the element form of stored configurations: a list of strings
// is <NAME><ITEM value="..."/>...</NAME>.
package com.intellij.openapi.util;

import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

public final class JDOMExternalizer {
  private JDOMExternalizer() { }

  public static void saveStringsList(Element element, String rootName, String itemName, String... items) {
    Element list = new Element(rootName);
    for (String item : items) list.addContent(new Element(itemName).setAttribute("value", item));
    element.addContent(list);
  }

  public static List<String> loadStringsList(Element element, String rootName, String itemName) {
    List<String> result = new ArrayList<>();
    for (Object list : element.getChildren(rootName)) {
      for (Object item : ((Element)list).getChildren(itemName)) {
        String value = ((Element)item).getAttributeValue("value");
        if (value != null) result.add(value);
      }
    }
    return result;
  }
}
