/*
 * Presents IDE-level and project-level deployment servers as one grouped configuration, backed by
 * an application manager and, for a real project, a project manager. Reads return unmodifiable
 * views with project entries first and IDE entries after them. setGroupedServers clears both
 * managers, refills them from copies of the given groups, records usage events for new or
 * relocated groups, and drops stored credentials of servers that no longer exist. When servers
 * load, and once on a pooled thread at construction, project entries whose names or ids clash with
 * IDE entries are renamed or re-identified, and the patched list is saved back and announced.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.hash.HashMap;
import com.intellij.util.containers.hash.HashSet;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.ServerSettingsUsageTriggerCollector;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.sftp.SftpAdvancedOptions;

import gnu.trove.THashMap;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupedServersConfigManagerImpl implements GroupedServersConfigManager {
  static final Logger LOG = Logger.getInstance(GroupedServersConfigManagerImpl.class);

  @NotNull
  private final WebServersConfigManagerBaseImpl.App myAppManager;
  /**
   * Null when no project or the default project was given; every project-level path either checks
   * this for null or asserts it is set.
   */
  @Nullable
  private final WebServersConfigManagerBaseImpl.Project myProjectManager;

  public GroupedServersConfigManagerImpl(UltimateVerifier ultimateVerifier, final Project project) {
    PluginVerifier.verifyUltimatePlugin(ultimateVerifier);
    myAppManager = WebServersConfigManagerBaseImpl.App.getInstance();
    // The default project gets no project manager, so views then hold only IDE entries and
    // project-level servers cannot be stored.
    if (project != null && !project.isDefault()) {
      myProjectManager = WebServersConfigManagerBaseImpl.Project.getInstance(project);
      final WebServersConfigManagerBaseImpl.Listener listener = new WebServersConfigManagerBaseImpl.Listener() {
        @Override
        public void serversLoaded() {
          resolvePossibleServerCollisions(project);
        }
      };
      // Registered on both managers, so a reload at either level re-runs the collision check.
      myProjectManager.addListener(listener, project);
      myAppManager.addListener(listener, project);

      // Runs the check once off the calling thread, so servers already present at construction are
      // also checked.
      ApplicationManager.getApplication().executeOnPooledThread(() -> resolvePossibleServerCollisions(project));
    }
    else {
      myProjectManager = null;
    }
  }

  /**
   * Checks IDE group/server name and id collisions with project level.
   */
  private void resolvePossibleServerCollisions(@NotNull Project project) {
    // Only reachable with a project manager, since both callers are set up inside the branch that
    // creates it.
    LOG.assertTrue(myProjectManager != null);
    // Copied into a new list so it stays fixed while wraps are renamed and later handed to
    // setGroupedServers, which clears both managers.
    List<WebServerGroupingWrap> wraps = new ArrayList<>(getGroupedServers());

    // Group and server names share one set per level, so a project server named like an IDE group
    // also counts as a clash; null server names count as the empty string.
    Set<String> globalGroupAndServerNames = new HashSet<>();
    Set<String> globalServerIds = new HashSet<>();
    Set<String> projectGroupAndServerNames = new HashSet<>();
    for (WebServerGroupingWrap wrap : wraps) {
      if (wrap.isProjectLevel()) {
        projectGroupAndServerNames.add(wrap.getName());
        for (WebServerConfig server : wrap.getServers()) {
          projectGroupAndServerNames.add(StringUtil.notNullize(server.getName()));
        }
        continue;
      }
      globalGroupAndServerNames.add(wrap.getName());
      for (WebServerConfig server : wrap.getServers()) {
        globalServerIds.add(server.getId());
        globalGroupAndServerNames.add(StringUtil.notNullize(server.getName()));
      }
    }

    // Holds ids of project servers already processed, so a second project server with a duplicate
    // id gets a fresh id while the first keeps its own.
    Set<String> previousProjectServerIds = new HashSet<>();
    Map<WebServerConfig, WebServerConfig> oldToNewServers = new HashMap<>();
    Map<String, String> oldToNewGroupNames = new HashMap<>();
    for (WebServerGroupingWrap wrap : wraps) {
      if (!wrap.isProjectLevel()) continue;

      String groupName = wrap.getName();
      // Single-server wraps skip group renaming; only their servers are checked below.
      if (!wrap.isSingleServer() && globalGroupAndServerNames.contains(groupName)) {
        if (globalGroupAndServerNames.contains(groupName)) {
          String newGroupName = getNewName(globalGroupAndServerNames, projectGroupAndServerNames, wrap.getName());
          wrap.setName(newGroupName);
          projectGroupAndServerNames.add(newGroupName);
          oldToNewGroupNames.put(groupName, newGroupName);
        }
      }

      for (WebServerConfig server : wrap.getServers()) {
        String oldServerName = StringUtil.notNullize(server.getName());
        if (globalGroupAndServerNames.contains(oldServerName) ||
            globalServerIds.contains(server.getId()) ||
            previousProjectServerIds.contains(server.getId())) {
          // Cloned before any change so the notification can map each server's original state to
          // its patched one.
          WebServerConfig oldServer = server.clone();
          if (globalGroupAndServerNames.contains(oldServerName)) {
            String serverName = getNewName(globalGroupAndServerNames, projectGroupAndServerNames, oldServerName);
            server.setName(serverName);
            // The new name is taken from now on, so a later project entry cannot pick it.
            projectGroupAndServerNames.add(serverName);
          }

          // Draws ids until one is free at both levels; credentials are copied from the unpatched
          // clone each time so the server keeps its stored secrets under the new id.
          while (globalServerIds.contains(server.getId()) || previousProjectServerIds.contains(server.getId())) {
            server.setId(WebServerConfig.getNextId());
            WebDeploymentCredentialHelper.copyServerCredentials(oldServer, server);
          }
          oldToNewServers.put(oldServer, server);
        }
        // Added after patching, so the final id is what later project servers are compared
        // against.
        previousProjectServerIds.add(server.getId());
      }
    }

    // Saves and notifies only when at least one name or id was changed.
    if (!oldToNewServers.isEmpty() || !oldToNewGroupNames.isEmpty()) {
      // Fixed something - saving fixed configuration
      setGroupedServers(wraps);
      PublishConfig.getInstance(project).notifyServersPatched(oldToNewServers, getFlattenedServers(), oldToNewGroupNames);
    }
  }

  @Override
  public void setGroupedServers(@NotNull List<WebServerGroupingWrap> groups) {
    // Old state is keyed by group name and by server id; IDE data is collected after project data,
    // so an IDE entry replaces a project entry with the same key.
    final Map<String, WebServerGroupingWrap> oldWraps = new THashMap<>();
    final Map<String, WebServerConfig> oldServers = new THashMap<>();
    if (myProjectManager != null) {
      collectOldData(myProjectManager, oldWraps, oldServers);
    }
    collectOldData(myAppManager, oldWraps, oldServers);

    myAppManager.resetReauthCache();
    for (WebServerGroupingWrap wrap : groups) {
      if (wrap.isProjectLevel()) {
        // Project-level wraps need a project manager; without one the assertion fails.
        assert myProjectManager != null;
        myProjectManager.addGroup(wrap.copy());
      }
      else {
        myAppManager.addGroup(wrap.copy());
      }
    }
    // For example, a group name absent before triggers "...newProjectLevelGroup" or
    // "...newIDELevelGroup", while a name that moved from project to IDE level triggers
    // "...switchGroupToIDELevel"; a renamed group counts as new.
    for (WebServerGroupingWrap groupingWrap : groups) {
      final WebServerGroupingWrap oldGroup = oldWraps.get(groupingWrap.getName());
      if (oldGroup == null) {
        final String key = "deploymentServerSettingsUI.visibility.new" + (groupingWrap.isProjectLevel() ? "Project" : "IDE") + "LevelGroup";
        ServerSettingsUsageTriggerCollector.trigger(key);
      }
      else if (oldGroup.isProjectLevel() != groupingWrap.isProjectLevel()) {
        final String key = "deploymentServerSettingsUI.visibility.switchGroupTo" + (groupingWrap.isProjectLevel() ? "Project" : "IDE") + "Level";
        ServerSettingsUsageTriggerCollector.trigger(key);
      }
    }

    // Passes the servers now stored so that only servers gone from both levels lose their
    // credentials.
    updateData(getFlattenedServers(), oldServers);
  }

  /**
   * Fills the maps from the manager and then empties it, so it must run before the manager is
   * refilled.
   */
  private static void collectOldData(WebServersConfigManagerBaseImpl manager,
                                     Map<String, WebServerGroupingWrap> oldWraps, Map<String, WebServerConfig> oldServers) {
    final List<WebServerGroupingWrap> wraps = manager.getGroupedServers();
    for (WebServerGroupingWrap wrap : wraps) {
      oldWraps.put(wrap.getName(), wrap);
    }
    List<WebServerConfig> servers = manager.getServers();
    for (WebServerConfig server : servers) {
      oldServers.put(server.getId(), server);
    }
    manager.clearServersAndGroups();
  }


  @Override
  public void addServer(WebServerConfig newServer) {
    // A project-level server needs a project manager; otherwise the assertion fails.
    assert myProjectManager != null || !newServer.isProjectLevel();
    if (newServer.isProjectLevel()) {
      ObjectUtils.assertNotNull(myProjectManager).addServer(newServer.clone());
    }
    else {
      myAppManager.addServer(newServer.clone());
    }
    // Listeners are notified synchronously after the clone is stored.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();
  }

  @Override
  public boolean removeServer(@Nullable String serverId) {
    if (serverId == null) return false;
    // Looks up the stored instance by id; a null or unknown id returns false without notifying
    // anyone.
    WebServerConfig server = findServer(serverId);
    if (server == null) {
      return false;
    }

    // The project level is tried first and the IDE level only if the project level did not hold
    // the server.
    boolean found = false;
    if (myProjectManager != null) {
      found = myProjectManager.removeServer(server);
    }
    if (!found) {
      found = myAppManager.removeServer(server);
    }
    if (found) {
      ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();
    }
    return found;
  }

  @Override
  public WebServerConfig moveServer(WebServerConfig config) {
    // Requires a project manager in both directions, since one of the two levels is always the
    // project.
    LOG.assertTrue(myProjectManager != null);
    if (config.isProjectLevel()) {
      boolean remove = myProjectManager.removeServer(config);
      LOG.assertTrue(remove, "Can't find server '" + config.getName() + "'");
      config.setIsProjectLevel(false);
      // addServer stores a clone and publishes the change, so the returned object is the caller's
      // instance with its flag flipped, not the stored one.
      addServer(config);
    }
    else {
      boolean remove = myAppManager.removeServer(config);
      LOG.assertTrue(remove, "Can't find server '" + config.getName() + "'");
      config.setIsProjectLevel(true);
      addServer(config);
    }
    return config;
  }

  @Override
  public boolean hasServers(boolean remoteOnly) {
    // True if either level has any server, or with remoteOnly any server that needs transfer;
    // empty levels give false.
    return (myProjectManager != null && hasServers(myProjectManager.getServers(), remoteOnly))
           || hasServers(myAppManager.getServers(), remoteOnly);
  }

  private static boolean hasServers(List<WebServerConfig> servers, boolean remoteOnly) {
    for (WebServerConfig server : servers) {
      if (!remoteOnly || server.needsTransfer()) return true;
    }
    return false;
  }

  private static void updateData(@NotNull List<WebServerConfig> servers, @NotNull Map<String, WebServerConfig> oldServers) {
    // What remains afterwards are servers whose id is no longer stored, including old ids replaced
    // during collision patching.
    for (WebServerConfig server : servers) {
      oldServers.remove(server.getId());
    }
    if (oldServers.isEmpty()) return;

    // delete unused credentials from old servers
    for (WebServerConfig server : oldServers.values()) {
      WebDeploymentCredentialHelper.saveCredentials(server, false, null);
    }
  }

  /**
   * For example, "Prod" becomes "Prod (project level)"; if that is taken at either level, "Prod
   * (project level) (1)", then "(2)" and so on.
   */
  @NotNull
  private static String getNewName(Set<String> globalGroupAndServerNames, Set<String> projectGroupAndServerNames, String oldServerName) {
    String serverNameBase = oldServerName + " (project level)";
    String serverName = serverNameBase;
    int i = 1;
    while (globalGroupAndServerNames.contains(serverName) || projectGroupAndServerNames.contains(serverName)) {
      serverName = serverNameBase + " (" + i++ + ")";
    }
    return serverName;
  }

  @Override
  @NotNull
  public List<WebServerGroupingWrap> getGroupedServers() {
    // Without a project manager only the IDE groups are returned; otherwise a concatenated view
    // with project groups first.
    if (myProjectManager == null) {
      return Collections.unmodifiableList(myAppManager.getGroupedServers());
    }
    return new UnmodifiableWrapper<>(myProjectManager.getGroupedServers(), myAppManager.getGroupedServers());
  }

  @Override
  @NotNull
  @Deprecated
  public List<WebServerConfig> getFlattenedServers(boolean remoteOnly) {
    // Ignores remoteOnly and returns every server.
    return getFlattenedServers();
  }

  @Override
  @NotNull
  public List<WebServerConfig> getFlattenedServers() {
    if (myProjectManager == null) {
      return Collections.unmodifiableList(myAppManager.getServers());
    }
    return new UnmodifiableWrapper<>(myProjectManager.getServers(), myAppManager.getServers());
  }

  @Override
  @NotNull
  public SftpAdvancedOptions getSftpAdvancedOptions() {
    return myAppManager.getSftpAdvancedOptions();
  }

  @Override
  public void setSftpAdvancedOptions(@NotNull SftpAdvancedOptions options) {
    myAppManager.setSftpAdvancedOptions(options);
  }

  /**
   * IDE servers come first, then each open project's servers in project order; entries with equal
   * ids are not merged.
   */
  @NotNull
  public static List<WebServerConfig> getServersFromAllOpenProjects(boolean remoteOnly) {
    List<WebServerConfig> result = new ArrayList<>();
    addServers(remoteOnly, result, WebServersConfigManagerBaseImpl.App.getInstance().getServers());
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      addServers(remoteOnly, result, WebServersConfigManagerBaseImpl.Project.getInstance(project).getServers());
    }
    return result;
  }

  private static void addServers(boolean remoteOnly, List<WebServerConfig> result, List<WebServerConfig> servers) {
    if (remoteOnly) {
      for (WebServerConfig config : servers) {
        if (config.needsTransfer()) result.add(config);
      }
    }
    else {
      result.addAll(servers);
    }
  }

  @Deprecated
  @NotNull
  static Map<String, WebServerConfig> collectUnpatchedServers(@Nullable Project project) {
    // Reads the managers directly; project servers are put after IDE servers, so a project server
    // replaces an IDE server with the same id.
    final Map<String, WebServerConfig> result = new HashMap<>();
    WebServersConfigManagerBaseImpl.App appService = WebServersConfigManagerBaseImpl.App.getInstance();
    for (WebServerConfig server : appService.getServers()) {
      result.put(server.getId(), server);
    }
    if (project != null && !project.isDefault()) {
      WebServersConfigManagerBaseImpl.Project projectService = WebServersConfigManagerBaseImpl.Project.getInstance(project);
      for (WebServerConfig server : projectService.getServers()) {
        result.put(server.getId(), server);
      }
    }
    return result;
  }

  // An unmodifiable list that concatenates two original lists into a single list.
  private static class UnmodifiableWrapper<T> extends AbstractList<T> {
    @NotNull
    private final List<T> myFirstList;
    @NotNull
    private final List<T> mySecondList;

    private UnmodifiableWrapper(List<T> firstList, List<T> secondList) {
      myFirstList = firstList;
      mySecondList = secondList;
    }

    /**
     * For example, with 2 and 3 elements, index 3 maps to the second list's index 1 and index 5
     * throws; sizes are read on each call, so changes to either list show through.
     */
    @Override
    public T get(int i) {
      if (i < 0) throw new IndexOutOfBoundsException("Negative index " + i);
      if (i < myFirstList.size()) return myFirstList.get(i);
      if (i < myFirstList.size() + mySecondList.size()) return mySecondList.get(i - myFirstList.size());
      throw new IndexOutOfBoundsException("Too large index " + i + " for size " + size());
    }

    @Override
    public int size() {
      return myFirstList.size() + mySecondList.size();
    }
  }
}
