// Stand-in for the host IDE's web support: the folders a project marks as resource roots (where web paths such as "/img/a.png"
// start). This host marks none.
package com.intellij.webcore.resourceRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

public final class WebResourcesPathsConfiguration {
  private WebResourcesPathsConfiguration() { }

  /**
   * A new instance on each call here, unlike the IDE's single service per project.
   */
  public static WebResourcesPathsConfiguration getInstance(Project project) { return new WebResourcesPathsConfiguration(); }

  public List<VirtualFile> getResourceDirectories() { return Collections.emptyList(); }
}
