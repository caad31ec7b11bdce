package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The synchronizer of an SSH interpreter: its deployment is a project's SFTP server made of the interpreter's credentials (named
 * after the SDK), mapping the project's folder to the remote folder.
 */
final class PySshProjectSynchronizer extends PyDeploymentBasedProjectSynchronizer {
  PySshProjectSynchronizer(@NotNull Sdk sdk) {
    super(sdk);
  }

  @Nullable
  @Override
  protected String configureDeployment(@NotNull Module module, @NotNull PySshProjectSynchronizerHelpers.MyServerRootAndFolder remoteRootAndFolder,
                                       @NotNull PathMappingSettings.PathMapping mapping) {
    Project project = module.getProject();
    try {
      // Null means the deployment was set up; any failure is returned as its message instead.
      WebServerConfig server = PyDeploymentUtil.createWebConfig(getCredentials(), myServerId, myServerName);
      // The server is added to the project's servers before the deployment is configured with that
      // same server object.
      GroupedServersConfigManager.getInstance(project).addServer(server);
      PyDeploymentUtil.configureDeploymentForProject(project, server, mapping, remoteRootAndFolder.myServerProjectFolder);
      return null;
    }
    catch (ExecutionException e) {
      return e.getMessage();
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag so callers further up still see the interruption.
      Thread.currentThread().interrupt();
      return "Interrupted";
    }
  }
}
