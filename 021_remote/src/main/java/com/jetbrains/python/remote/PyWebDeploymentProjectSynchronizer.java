/*
 * Synchronizes a project through a web deployment server named in the SDK's credentials.
 * newInstance reads the server id and name from those credentials and rejects them if either is
 * missing. configureDeployment later looks the server up by id in the project's grouped server
 * configuration. It then sets up deployment from the given path mapping and server project folder.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Ref;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PyWebDeploymentProjectSynchronizer extends PyDeploymentBasedProjectSynchronizer {
  PyWebDeploymentProjectSynchronizer(@NotNull Sdk sdk, @NotNull String serverId, @NotNull String serverName) {
    super(sdk, serverId, serverName);
  }

  @Nullable
  private static WebDeploymentCredentialsHolder getCredentials(@NotNull PyRemoteSdkAdditionalData data) {
    final Ref<WebDeploymentCredentialsHolder> ref = Ref.create();
    data.switchOnConnectionType(new CredentialsCase.WebDeployment() {
      @Override
      public void process(WebDeploymentCredentialsHolder data) {
        ref.set(data);
      }
    });
    return ref.get();
  }

  @Nullable
  @Override
  protected String configureDeployment(@NotNull Module module,
                                       @NotNull PySshProjectSynchronizerHelpers.MyServerRootAndFolder rootAndFolder,
                                       @NotNull PathMappingSettings.PathMapping pathMappingForDeployment) {
    Project project = module.getProject();
    // The server is found by id; the name is used only in the error message.
    WebServerConfig webServerConfig = GroupedServersConfigManager.getInstance(project).findServer(myServerId);
    if (webServerConfig == null) {
      return "Server configuration " + myServerName + " could not be found.";
    }
    PyDeploymentUtil.configureDeploymentForProject(project, webServerConfig, pathMappingForDeployment, rootAndFolder.myServerProjectFolder);
    // Null signals success to the caller; a non-null string is the failure reason.
    return null;
  }

  @NotNull
  static PyWebDeploymentProjectSynchronizer newInstance(@NotNull Sdk sdk) {
    // Checks run in order: missing credentials give IllegalArgumentException, then a missing id
    // and then a missing name give IllegalStateException.
    WebDeploymentCredentialsHolder credentials = getCredentials(getAdditionalData(sdk));
    if (credentials == null) {
      throw new IllegalArgumentException("Web deployment credentials must not be empty for SDK " + sdk.getName());
    }
    String serverId = credentials.getWebServerConfigId();
    String serverName = credentials.getWebServerConfigName();
    if (serverId == null) {
      throw new IllegalStateException("Server id must be present for deployment configuration " + credentials.getCredentialsId());
    }
    if (serverName == null) {
      throw new IllegalStateException("Server name must be present for deployment configuration " + credentials.getCredentialsId());
    }
    return new PyWebDeploymentProjectSynchronizer(sdk, serverId, serverName);
  }
}
