// Stand-in for the host IDE's remote-SDK plug-in (beside stubs/: it uses web deployment's types): the path mappings of a remote
// SDK that come from the project's deployment: the deployment mappings of the server the SDK uses (by id for a web deployment
// SDK, else the server named after the SDK), each local folder mapped to the server's root plus its deployment path.
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.remote.PathMappingProvider;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

/**
 * This provider accepts every SDK. An SDK with no matching server gets empty settings instead of
 * an error.
 */
public class DeploymentPathMappingProvider extends PathMappingProvider {
  @Override
  public String getProviderPresentableName(RemoteSdkAdditionalData<?> data) { return "Deployment configuration"; }

  @Override
  public boolean accepts(RemoteSdkAdditionalData<?> data) { return true; }

  @Override
  public PathMappingSettings getPathMappingSettings(Project project, RemoteSdkAdditionalData<?> data) {
    PathMappingSettings settings = new PathMappingSettings();
    GroupedServersConfigManager manager;
    try {
      manager = GroupedServersConfigManager.getInstance(project);
    }
    catch (RuntimeException e) {
      return settings;  // the servers manager could not be made (its licence check refused): no deployment servers to map with
    }
    if (manager == null) return settings;
    Ref<String> serverId = Ref.create();
    // Only a web deployment connection sets the id. For every other kind it stays null, and the
    // server is then looked up by the SDK's id as its name.
    data.switchOnConnectionType(new CredentialsCase.WebDeployment() {
      @Override
      public void process(WebDeploymentCredentialsHolder credentials) { serverId.set(credentials.getWebServerConfigId()); }
    });
    WebServerConfig server = serverId.isNull() ? manager.findServerByName(data.getSdkId()) : manager.findServer(serverId.get());
    if (server == null) return settings;
    for (DeploymentPathMapping mapping : PublishConfig.getInstance(project).getPathMappings(server.getId())) {
      // A mapping without either a local or a deploy path is skipped, because a pair needs both
      // sides.
      if (mapping.getLocalPath() == null || mapping.getDeployPath() == null) continue;
      settings.add(new PathMappingSettings.PathMapping(mapping.getLocalPath(), mapping.getRemoteRoot(server.getFileTransferConfig().getRootFolder())));
    }
    return settings;
  }
}
