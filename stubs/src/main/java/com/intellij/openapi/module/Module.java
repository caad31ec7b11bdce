// Stand-in for the host IDE's platform: a module of a project. In this host each project has one module, over its base folder.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

public interface Module extends UserDataHolder {
  String getName();

  Project getProject();

  /** The module's file: .idea/NAME.iml in the project's folder. */
  default String getModuleFilePath() { return java.nio.file.Paths.get(getProject().getBasePath(), ".idea", getName() + ".iml").toString(); }
}
