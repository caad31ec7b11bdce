// Stand-in for the host IDE's platform: makes the entries of version control's ignore list.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;

public final class IgnoredBeanFactory {
  private IgnoredBeanFactory() { }

  public static IgnoredFileBean ignoreFile(String path, Project project) { return new IgnoredFileBean(path, false); }

  public static IgnoredFileBean ignoreUnderDirectory(String path, Project project) { return new IgnoredFileBean(path, true); }
}
