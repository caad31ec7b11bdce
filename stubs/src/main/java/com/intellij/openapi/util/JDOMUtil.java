// Stand-in for the host IDE's platform: reads XML into elements.
package com.intellij.openapi.util;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.InputStream;

public final class JDOMUtil {
  private JDOMUtil() { }

  public static Element load(InputStream stream) throws JDOMException, IOException {
    try (InputStream in = stream) {
      return new SAXBuilder().build(in).getRootElement();
    }
  }
}
