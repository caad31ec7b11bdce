/*
 * Reports, under the usage-statistics group "js.dialects", which JavaScript language level a
 * project has stored. getUsages always returns a set holding exactly one descriptor.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.project.Project;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSDialectUsagesCollector extends ProjectUsagesCollector {

  @NotNull
  public String getGroupId() {
    return "js.dialects";
  }

  @NotNull
  public Set<UsageDescriptor> getUsages(@NotNull Project project) {
    final JSLanguageLevel state = JSRootConfiguration.getInstance(project).getStoredLanguageLevel();
    // With no stored level the value is "DEFAULT"; otherwise the spaces in the level's text become
    // underscores, so a level printing as "A B" is recorded as "A_B".
    final String jsLangLevel = state == null ? "DEFAULT" : state.toString().replace(' ', '_');
    Set<UsageDescriptor> result = new HashSet<>();
    result.add(new UsageDescriptor(jsLangLevel));
    return result;
  }
}
