// Stand-in for the host IDE's platform: finds a component's element in a settings file's root.
package org.jetbrains.jps.model.serialization;

import org.jdom.Element;

public final class JDomSerializationUtil {
  private JDomSerializationUtil() { }

  /** The root's child component element of the name (the root itself when it is that component), or null. */
  public static Element findComponent(Element root, String componentName) {
    if ("component".equals(root.getName()) && componentName.equals(root.getAttributeValue("name"))) return root;
    for (Object child : root.getChildren("component")) {
      Element element = (Element)child;
      if (componentName.equals(element.getAttributeValue("name"))) return element;
    }
    return null;
  }
}
