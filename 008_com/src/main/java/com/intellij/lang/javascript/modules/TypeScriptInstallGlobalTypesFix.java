package com.intellij.lang.javascript.modules;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Installs the module's typings (@types/NAME) as a development dependency in the project's folder.
 */
public class TypeScriptInstallGlobalTypesFix implements LocalQuickFix, JSModulesQuickFix {
  private final String myModuleName;

  public TypeScriptInstallGlobalTypesFix(@NotNull String moduleName) {
    myModuleName = moduleName;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("npm.modules.install.global.types.fix.name");
  }

  /**
   * The install is started from here directly, so no write action is held while it runs.
   */
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(project).getInterpreter();
    // With no interpreter or no project folder there is nowhere to install, so nothing happens.
    if (interpreter == null || project.getBasePath() == null) return;
    // A module "lodash" gives "@types/lodash". There is no version and no listener, and
    // "--save-dev" records it as a development dependency.
    ServiceManager.getService(NpmPackageInstallerLight.class)
      .installPackage(project, interpreter, "@types/" + myModuleName, null, new File(project.getBasePath()), null, "--save-dev");
  }
}
