// Stand-in for the host IDE's platform: the live templates, read from the template sets the plug-ins name
// (defaultLiveTemplatesProvider: resource paths without ".xml"): <templateSet group=...><template name= value= toReformat=
// deactivated=><variable name= expression= defaultValue= alwaysStopAt=/>.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TemplateSettings {
  private static final ExtensionPointName<DefaultLiveTemplatesProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.defaultLiveTemplatesProvider");
  private static TemplateSettings ourInstance;

  private final List<TemplateImpl> myTemplates = new ArrayList<>();

  public static synchronized TemplateSettings getInstance() {
    if (ourInstance == null) {
      ourInstance = new TemplateSettings();
      for (DefaultLiveTemplatesProvider provider : EP_NAME.getExtensionList()) {
        ourInstance.read(provider, provider.getDefaultLiveTemplateFiles());
        ourInstance.read(provider, provider.getHiddenLiveTemplateFiles());
      }
    }
    return ourInstance;
  }

  public TemplateImpl getTemplate(String key, String group) {
    for (TemplateImpl template : myTemplates) {
      if (template.getKey().equals(key) && template.getGroupName().equals(group)) return template;
    }
    return null;
  }

  private void read(DefaultLiveTemplatesProvider provider, String[] paths) {
    if (paths == null) return;
    for (String path : paths) {
      String resource = (path.startsWith("/") ? path.substring(1) : path) + ".xml";
      try (InputStream stream = provider.getClass().getClassLoader().getResourceAsStream(resource)) {
        if (stream == null) continue;
        Element set = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
        NodeList templates = set.getElementsByTagName("template");
        for (int i = 0; i < templates.getLength(); i++) {
          Element element = (Element)templates.item(i);
          // Descriptions and <context> options are not read, so no template here is bound to a
          // context, unlike the platform's.
          TemplateImpl template = new TemplateImpl(element.getAttribute("name"), element.getAttribute("value"), set.getAttribute("group"));
          template.setToReformat(Boolean.parseBoolean(element.getAttribute("toReformat")));
          template.setDeactivated(Boolean.parseBoolean(element.getAttribute("deactivated")));
          NodeList variables = element.getElementsByTagName("variable");
          for (int j = 0; j < variables.getLength(); j++) {
            Element variable = (Element)variables.item(j);
            template.addVariable(variable.getAttribute("name"), variable.getAttribute("expression"), variable.getAttribute("defaultValue"),
                                 Boolean.parseBoolean(variable.getAttribute("alwaysStopAt")));
          }
          myTemplates.add(template);
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot read the template set " + resource, e);
      }
    }
  }
}
