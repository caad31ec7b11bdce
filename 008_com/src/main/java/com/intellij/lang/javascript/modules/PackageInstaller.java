package com.intellij.lang.javascript.modules;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.webcore.packaging.PackageManagementService;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One package to install with the project's package manager into a folder (its node_modules), the listener told when the
 * install starts and ends; run() installs it off the event dispatch thread.
 */
public class PackageInstaller {
  private final Project myProject;
  private final NodeJsInterpreter myInterpreter;
  private final String myPackageName;
  private final String myVersion;
  private final File myWorkingDir;
  private final PackageManagementService.Listener myListener;
  private final String myExtraArgument;

  public PackageInstaller(@NotNull Project project,
                          @NotNull NodeJsInterpreter interpreter,
                          @NotNull String packageName,
                          @Nullable String version,
                          @NotNull File workingDir,
                          @Nullable PackageManagementService.Listener listener,
                          @Nullable String extraArgument) {
    // A null version or extra argument is passed to the installer unchanged.
    myProject = project;
    myInterpreter = interpreter;
    myPackageName = packageName;
    myVersion = version;
    myWorkingDir = workingDir;
    myListener = listener;
    myExtraArgument = extraArgument;
  }

  /**
   * The install runs on a pooled thread, so run() returns before it starts; the listener, which
   * may be null, hears the start and end there.
   */
  public void run() {
    ApplicationManager.getApplication().executeOnPooledThread(
      () -> ServiceManager.getService(NpmPackageInstallerLight.class)
        .installPackage(myProject, myInterpreter, myPackageName, myVersion, myWorkingDir, myListener, myExtraArgument));
  }
}
