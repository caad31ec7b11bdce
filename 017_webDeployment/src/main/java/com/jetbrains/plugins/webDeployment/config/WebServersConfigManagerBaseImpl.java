package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.plugins.webDeployment.config.sftp.SftpAdvancedOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * The servers and groups of one level (the IDE's, or a project's), kept in its settings file: each server under "servers",
 * and each group by name with the ids of its servers. Loading tells the listeners.
 */
public abstract class WebServersConfigManagerBaseImpl implements PersistentStateComponent<Element> {
  /** Told when the servers were loaded from the settings. */
  public abstract static class Listener {
    public abstract void serversLoaded();
  }

  /**
   * Copy-on-write lists, so iterating while servers are added, removed or cleared, or listeners
   * come and go, sees a fixed snapshot and never throws ConcurrentModificationException.
   */
  private final List<WebServerGroupingWrap> myGroups = new CopyOnWriteArrayList<>();
  private final List<WebServerConfig> myServers = new CopyOnWriteArrayList<>();
  private final List<Listener> myListeners = new CopyOnWriteArrayList<>();

  protected abstract boolean isProjectLevel();

  /** The groups and single servers, in order (the live list). */
  @NotNull
  public List<WebServerGroupingWrap> getGroupedServers() {
    return myGroups;
  }

  /** Every server, those of groups included (the live list). */
  @NotNull
  public List<WebServerConfig> getServers() {
    return myServers;
  }

  /**
   * Appends the group's servers to the flat list in their current order; servers added to the
   * group later are not added to that list.
   */
  public void addGroup(@NotNull WebServerGroupingWrap group) {
    myGroups.add(group);
    myServers.addAll(group.getServers());
  }

  public void addServer(@NotNull WebServerConfig server) {
    addGroup(WebServerGroupingWrap.wrap(server));
  }

  /** Removes the server (by id) from its group, or its single-server entry; false when this level does not hold it. */
  public boolean removeServer(@NotNull WebServerConfig server) {
    // Iterates a snapshot of the groups, so removing a single-server entry inside the loop is
    // allowed. Only the first server found with the id is removed.
    for (WebServerGroupingWrap group : myGroups) {
      for (WebServerConfig s : group.getServers()) {
        if (!s.getId().equals(server.getId())) continue;
        if (group.isSingleServer()) myGroups.remove(group); else group.getServers().remove(s);
        myServers.remove(s);
        return true;
      }
    }
    return false;
  }

  public void clearServersAndGroups() {
    myGroups.clear();
    myServers.clear();
  }

  /** The listener is told until the disposable is disposed. */
  public void addListener(@NotNull Listener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override
  public Element getState() {
    Element state = new Element("state");
    Element servers = new Element("option").setAttribute("name", "servers");
    Element groups = new Element("groups");
    // Every server, grouped or not, is written under "servers". Only real groups get a "group"
    // element, which holds id references. A group with no servers is still written, as an empty
    // group.
    for (WebServerGroupingWrap wrap : myGroups) {
      Element group = wrap.isSingleServer() ? null : new Element("group").setAttribute("name", wrap.getName());
      for (WebServerConfig server : wrap.getServers()) {
        servers.addContent(server.write());
        if (group != null) group.addContent(new Element("server").setAttribute("id", server.getId()));
      }
      if (group != null) groups.addContent(group);
    }
    state.addContent(servers);
    state.addContent(groups);
    return state;
  }

  /** Reads the servers and groups; a server's credentials kept by the old format move to the credential store. */
  @Override
  public void loadState(@NotNull Element state) {
    // Clearing first keeps a reload from appending to the servers already held.
    clearServersAndGroups();
    Map<String, WebServerConfig> byId = new HashMap<>();
    List<WebServerConfig> order = new ArrayList<>();
    Element servers = state.getChild("option");
    if (servers != null) {
      for (Object child : servers.getChildren("webServer")) {
        WebServerConfig server = WebServerConfig.read((Element)child, isProjectLevel());
        WebDeploymentCredentialHelper.migrateOldCredentials(server, new OldXmlCredentialProvider());
        // With duplicate ids the map keeps the last server, but the order list keeps both.
        byId.put(server.getId(), server);
        order.add(server);
      }
    }
    Element groups = state.getChild("groups");
    List<WebServerGroupingWrap> grouped = new ArrayList<>();
    if (groups != null) {
      for (Object child : groups.getChildren("group")) {
        List<WebServerConfig> members = new ArrayList<>();
        for (Object ref : ((Element)child).getChildren("server")) {
          WebServerConfig server = byId.get(((Element)ref).getAttributeValue("id"));
          // Removing from the order list puts a server in at most one group: the first that names
          // it. Ids with no stored server are dropped.
          if (server != null && order.remove(server)) members.add(server);
        }
        grouped.add(new WebServerGroupingWrap(((Element)child).getAttributeValue("name"), isProjectLevel(), members));
      }
    }
    // Ungrouped servers are added first and groups after, so the grouped list is singles then
    // groups, whatever the stored order was.
    for (WebServerConfig server : order) addServer(server);
    for (WebServerGroupingWrap group : grouped) addGroup(group);
    // Listeners are told only after both lists are complete.
    for (Listener listener : myListeners) listener.serversLoaded();
  }

  /** The IDE's servers. */
  @State(name = "WebServers", storages = @Storage("webServers.xml"))
  public static class App extends WebServersConfigManagerBaseImpl {
    private SftpAdvancedOptions mySftpAdvancedOptions = new SftpAdvancedOptions();
    /**
     * Concurrent set, so servers can be marked from any thread.
     */
    private final java.util.Set<String> myAuthFailed = java.util.concurrent.ConcurrentHashMap.newKeySet();

    @NotNull
    public static App getInstance() {
      return ServiceManager.getService(App.class);
    }

    @Override
    protected boolean isProjectLevel() {
      return false;
    }

    @NotNull
    public SftpAdvancedOptions getSftpAdvancedOptions() {
      return mySftpAdvancedOptions;
    }

    public void setSftpAdvancedOptions(@NotNull SftpAdvancedOptions options) {
      // A copy is stored, so later changes to the caller's object do not alter the stored options.
      // The getter returns the stored object itself.
      mySftpAdvancedOptions = options.clone();
    }

    /** Marks the server (by id) as refusing its stored sign-in: it is not tried again until the servers are saved again. */
    public void markAuthFailed(@NotNull String serverId) {
      myAuthFailed.add(serverId);
    }

    public boolean isAuthFailed(@NotNull String serverId) {
      return myAuthFailed.contains(serverId);
    }

    /** Forgets which servers refused their sign-in (their settings may have been corrected). */
    public void resetReauthCache() {
      myAuthFailed.clear();
    }
  }

  /** A project's servers. */
  @State(name = "WebServers", storages = @Storage("webServers.xml"))
  public static class Project extends WebServersConfigManagerBaseImpl {
    @NotNull
    public static Project getInstance(@NotNull com.intellij.openapi.project.Project project) {
      return project.getService(Project.class);
    }

    @Override
    protected boolean isProjectLevel() {
      return true;
    }
  }
}
