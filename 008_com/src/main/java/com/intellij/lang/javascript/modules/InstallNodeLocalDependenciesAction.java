package com.intellij.lang.javascript.modules;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Installs the dependencies a package.json lists (the package manager's install in its folder).
 */
public final class InstallNodeLocalDependenciesAction {
  private InstallNodeLocalDependenciesAction() {
  }

  public static void runAndShowConsole(@NotNull Project project, @NotNull VirtualFile packageJson) {
    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(project).getInterpreter();
    VirtualFile dir = packageJson.getParent();
    // With no interpreter, or a package.json that has no parent folder, nothing runs and nothing
    // is reported.
    if (interpreter == null || dir == null) return;
    // No package arguments, so the install covers everything package.json lists in that folder.
    NpmPackageInstallerLight.run(project, interpreter, new File(dir.getPath()), NpmCommand.INSTALL, List.of());
  }
}
