package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManagerBaseImpl;
import com.jetbrains.plugins.webDeployment.config.sftp.SftpAdvancedOptions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;

/**
 * Test setup past the licence check: the project's servers manager (GroupedServersConfigManagerImpl, whose constructor the check
 * refuses) is put in place by the setup, over the stores past the check (the IDE's and the project's), as the created one would
 * be. Also makes projects and folder servers.
 */
public final class DeploymentFixture {
  private DeploymentFixture() {
  }

  /** Opens the folder as a project whose servers are the stores' (the IDE's store emptied). */
  public static Project openProject(Path folder) {
    // The IDE store lives on between tests, so it is emptied here; otherwise servers from earlier
    // tests would show up in this project.
    WebServersConfigManagerBaseImpl.App.getInstance().clearServersAndGroups();
    Project project = ProjectManager.getInstance().openProject(folder.getFileName().toString(), folder.toString());
    ((ComponentManagerImpl)project).registerServiceInstance(GroupedServersConfigManager.class, new StoresPastTheCheck(project));
    return project;
  }

  /** A server of the type whose root folder is the path (for FTP, FTPS, SFTP: a path on the host). */
  public static WebServerConfig server(String name, AccessType type, String root) {
    WebServerConfig server = new WebServerConfig(WebServerConfig.getNextId());
    server.setName(name);
    server.getFileTransferConfig().setAccessType(type);
    // The type's default port, e.g. 21 for FTP, which the troubleshooting test expects.
    server.getFileTransferConfig().setPort(type.getDefaultPort());
    server.getFileTransferConfig().setRootFolder(root);
    return server;
  }

  /** Adds the server (project level) as the project's default one, mapping the local folder to the deploy path. */
  public static WebServerConfig addDefault(Project project, WebServerConfig server, String localFolder, String deployPath) {
    // Project level, so the manager puts the server in the project's store.
    server.setIsProjectLevel(true);
    GroupedServersConfigManager.getInstance(project).addServer(server);
    PublishConfig config = PublishConfig.getInstance(project);
    config.setPathMappings(server.getId(), List.of(new DeploymentPathMapping(localFolder, deployPath, "/")));
    // Each call makes this server the default, replacing the one before it.
    config.setDefaultGroupOrServerName(server.getName());
    // The store keeps a clone, so callers get the stored copy rather than the argument.
    return GroupedServersConfigManager.getInstance(project).findServer(server.getId());
  }

  /**
   * The second, empty invokeAndWait runs after anything the runnable posted to the EDT, so such
   * events have finished on return.
   */
  public static void onEdt(Runnable runnable) throws Exception {
    SwingUtilities.invokeAndWait(runnable);
    SwingUtilities.invokeAndWait(() -> { });
  }

  /** The servers and groups of the project's store and the IDE's, project ones first. */
  private static final class StoresPastTheCheck implements GroupedServersConfigManager {
    private final WebServersConfigManagerBaseImpl.App myApp = WebServersConfigManagerBaseImpl.App.getInstance();
    private final WebServersConfigManagerBaseImpl.Project myProject;

    StoresPastTheCheck(Project project) {
      myProject = WebServersConfigManagerBaseImpl.Project.getInstance(project);
    }

    @Override
    public void setGroupedServers(List<WebServerGroupingWrap> groups) {
      // Replaces everything: both stores are cleared, then each group is copied into the store for
      // its level.
      myApp.clearServersAndGroups();
      myProject.clearServersAndGroups();
      for (WebServerGroupingWrap wrap : groups) (wrap.isProjectLevel() ? myProject : myApp).addGroup(wrap.copy());
    }

    @Override
    public void addServer(WebServerConfig newServer) {
      (newServer.isProjectLevel() ? myProject : myApp).addServer(newServer.clone());
    }

    @Override
    public boolean removeServer(String serverId) {
      WebServerConfig server = findServer(serverId);
      // The project store is tried first; the server object that findServer returned is what gets
      // removed.
      return server != null && (myProject.removeServer(server) || myApp.removeServer(server));
    }

    @Override
    public WebServerConfig moveServer(WebServerConfig config) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasServers(boolean remoteOnly) {
      return !getFlattenedServers().isEmpty();
    }

    @Override
    public List<WebServerGroupingWrap> getGroupedServers() {
      // Project groups come first, the same order getFlattenedServers uses.
      List<WebServerGroupingWrap> result = new ArrayList<>(myProject.getGroupedServers());
      result.addAll(myApp.getGroupedServers());
      return result;
    }

    @Override
    public List<WebServerConfig> getFlattenedServers(boolean remoteOnly) {
      return getFlattenedServers();
    }

    @Override
    public List<WebServerConfig> getFlattenedServers() {
      List<WebServerConfig> result = new ArrayList<>(myProject.getServers());
      result.addAll(myApp.getServers());
      return result;
    }

    @Override
    public SftpAdvancedOptions getSftpAdvancedOptions() {
      // SFTP advanced options are kept in the IDE store only.
      return myApp.getSftpAdvancedOptions();
    }

    @Override
    public void setSftpAdvancedOptions(SftpAdvancedOptions options) {
      myApp.setSftpAdvancedOptions(options);
    }
  }
}
