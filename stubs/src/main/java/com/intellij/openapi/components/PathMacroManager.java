// Stand-in for the host IDE's platform: paths stored with macros ($PROJECT_DIR$ for a project's folder, $USER_HOME$).
package com.intellij.openapi.components;

import com.intellij.openapi.project.Project;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Text;

import java.util.LinkedHashMap;
import java.util.Map;

public class PathMacroManager {
  private final Map<String, String> myMacros = new LinkedHashMap<>();

  private PathMacroManager(ComponentManager owner) {
    if (owner instanceof Project && ((Project)owner).getBasePath() != null) {
      myMacros.put("$PROJECT_DIR$", ((Project)owner).getBasePath());
    }
    myMacros.put("$USER_HOME$", System.getProperty("user.home"));
  }

  public static PathMacroManager getInstance(ComponentManager owner) {
    return new PathMacroManager(owner);
  }

  public String expandPath(String text) {
    if (text == null) return null;
    for (Map.Entry<String, String> e : myMacros.entrySet()) text = text.replace(e.getKey(), e.getValue());
    return text;
  }

  public String collapsePathsRecursively(String text) {
    if (text == null) return null;
    // This is plain text replacement. Unlike the platform, a path is collapsed even inside a
    // longer name, e.g. /home/u2 with home /home/u.
    for (Map.Entry<String, String> e : myMacros.entrySet()) text = text.replace(e.getValue(), e.getKey());
    return text;
  }

  public void expandPaths(Element element) {
    walk(element, true);
  }

  public void collapsePaths(Element element) {
    walk(element, false);
  }

  private void walk(Element element, boolean expand) {
    for (Object a : element.getAttributes()) {
      Attribute attribute = (Attribute)a;
      attribute.setValue(expand ? expandPath(attribute.getValue()) : collapsePathsRecursively(attribute.getValue()));
    }
    for (Object c : element.getContent()) {
      if (c instanceof Element) walk((Element)c, expand);
      else if (c instanceof Text) ((Text)c).setText(expand ? expandPath(((Text)c).getText()) : collapsePathsRecursively(((Text)c).getText()));
    }
  }
}
