package com.intellij.docker;

import com.intellij.docker.agent.DockerAgentPathMapper;
import com.intellij.openapi.project.Project;

/** Maps the project's folder macro ($PROJECT_DIR$) in volume paths to the project's folder and back. */
public class DockerAgentPathMapperImpl implements DockerAgentPathMapper {
  private static final String PROJECT_DIR_MACRO = "$PROJECT_DIR$";

  private final Project myProject;

  public DockerAgentPathMapperImpl(Project project) {
    myProject = project;
  }

  @Override
  public String expandPath(String path) {
    String base = myProject.getBasePath();
    // Replaces every occurrence of the macro, not only a leading one; a null path or a project
    // without a base path comes back unchanged.
    return path == null || base == null ? path : path.replace(PROJECT_DIR_MACRO, base);
  }

  @Override
  public String collapsePath(String path) {
    String base = myProject.getBasePath();
    // Only a path under the base is collapsed: "/work/p/data" with base "/work/p" gives
    // "$PROJECT_DIR$/data".
    return path == null || base == null || !path.startsWith(base) ? path : PROJECT_DIR_MACRO + path.substring(base.length());
  }
}
