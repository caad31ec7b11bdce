/*
 * Hands the IDE four bundled JavaScript and React live template resource paths, with no hidden
 * template files.
 */
package com.intellij.lang.javascript;

import com.intellij.codeInsight.template.impl.DefaultLiveTemplatesProvider;

import org.jetbrains.annotations.NonNls;

public class JSDefaultLiveTemplateProvider implements DefaultLiveTemplatesProvider {
  @NonNls private static final String[] DEFAULT_TEMPLATES = new String[]{"/liveTemplates/javascript_iterations", "/liveTemplates/javascript_importexport", "/liveTemplates/javascript", "/liveTemplates/react"};

  @Override
  public String[] getDefaultLiveTemplateFiles() {
    return DEFAULT_TEMPLATES;
  }

  @Override
  public String[] getHiddenLiveTemplateFiles() {
    // Returns null rather than an empty array when there are no hidden templates.
    return null;
  }
}
