// Stand-in for the host: resolves <xi:include href="..."/> elements of a descriptor, each href relative to the descriptor's URL;
// an included file's root element gives its children in place of the include (includes inside it resolved too).
package com.intellij.util.xmlb;

import com.intellij.openapi.util.JDOMUtil;
import org.jdom.Content;
import org.jdom.Element;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class JDOMXIncluder {
  private static final String XINCLUDE_NAMESPACE = "http://www.w3.org/2001/XInclude";

  private JDOMXIncluder() { }

  public static List<Content> resolve(Element original, URL base) throws Exception {
    List<Content> result = new ArrayList<>();
    if (isInclude(original)) {
      result.addAll(include(original, base));
    }
    else {
      Element copy = new Element(original.getName(), original.getNamespace());
      copy.setAttributes(cloneAttributes(original));
      for (Content child : new ArrayList<Content>(original.getContent())) {
        if (child instanceof Element) {
          for (Content resolved : resolve((Element)child, base)) copy.addContent(resolved.detach());
        }
        else {
          copy.addContent((Content)child.clone());
        }
      }
      result.add(copy);
    }
    return result;
  }

  private static boolean isInclude(Element element) {
    return "include".equals(element.getName()) && XINCLUDE_NAMESPACE.equals(element.getNamespaceURI());
  }

  /**
   * Here xpointer and xi:fallback are not read, unlike the platform's includer, which supports
   * them.
   */
  private static List<Content> include(Element include, URL base) throws Exception {
    URL url = new URL(base, include.getAttributeValue("href"));
    Element root;
    try (InputStream stream = url.openStream()) {
      root = JDOMUtil.load(stream);
    }
    List<Content> result = new ArrayList<>();
    for (Element child : new ArrayList<Element>(root.getChildren())) result.addAll(resolve(child, url));
    return result;
  }

  private static List<org.jdom.Attribute> cloneAttributes(Element element) {
    List<org.jdom.Attribute> attributes = new ArrayList<>();
    for (Object attribute : element.getAttributes()) attributes.add((org.jdom.Attribute)((org.jdom.Attribute)attribute).clone());
    return attributes;
  }
}
