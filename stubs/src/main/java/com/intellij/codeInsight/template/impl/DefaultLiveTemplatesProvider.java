// Stand-in for the host IDE's platform: names the live template sets a plug-in ships (resource paths of template set XML files,
// without the ".xml"), read by the host's template settings (defaultLiveTemplatesProvider, TemplateSettings).
package com.intellij.codeInsight.template.impl;

public interface DefaultLiveTemplatesProvider {
  String[] getDefaultLiveTemplateFiles();

  /** Sets that are read but not shown in the settings, or null. */
  String[] getHiddenLiveTemplateFiles();
}
