package com.intellij.util.ui.classpath;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

/**
 * Stand-in for the host's classpath element (a library's jar URLs), kept with the settings that name it.
 */
public interface SimpleClasspathElement {
  List<String> getClassesRootUrls();

  void serialize(Element element) throws IOException;
}
