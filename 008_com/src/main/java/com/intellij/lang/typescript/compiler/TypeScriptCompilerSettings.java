package com.intellij.lang.typescript.compiler;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

/** The project's TypeScript compiler settings: whether type errors come from the TypeScript language service. */
public class TypeScriptCompilerSettings {
  private boolean myUseService;
  private boolean myUseServiceForProjectsWithoutConfig = true;

  public static TypeScriptCompilerSettings getSettings(Project project) {
    return ServiceManager.getService(project, TypeScriptCompilerSettings.class);
  }

  public boolean useService() {
    return myUseService;
  }

  public boolean useServiceForProjectsWithoutConfig() {
    return myUseServiceForProjectsWithoutConfig;
  }
}
