// Stand-in for the host IDE's platform: a collector of a project's usage statistics (a group id and its usages).
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.Set;

public abstract class ProjectUsagesCollector {
  public static final ExtensionPointName<ProjectUsagesCollector> EP_NAME = ExtensionPointName.create("com.intellij.statistics.projectUsagesCollector");

  public abstract String getGroupId();

  public abstract Set<UsageDescriptor> getUsages(Project project);
}
