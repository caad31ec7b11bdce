package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.vfs2.FileObject;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A project's deployment options: the default server or group, automatic upload, what transfers do, and per server (by id)
 * its path mappings and excluded paths. Local paths may be written with $PROJECT_DIR$ in the settings file.
 */
@State(name = "PublishConfigData", storages = @Storage("deployment.xml"))
public class PublishConfig implements PersistentStateComponent<Element>, Cloneable {
  /**
   * Stored by constant name, so renaming a constant breaks loading saved settings.
   */
  public enum AutoUploadState {
    NEVER("Never"), ALWAYS("Always"), ON_EXPLICIT_SAVE("On explicit save action");

    private final String myPresentableName;

    AutoUploadState(String presentableName) {
      myPresentableName = presentableName;
    }

    public String getPresentableName() {
      return myPresentableName;
    }
  }

  /** Whether a transfer warns before overwriting a remote file changed since the last transfer, and how a change is seen. */
  public enum PromptOnRemoteOverwrite { NONE, CHECK_TIMESTAMP, CHECK_CONTENT }

  /** How much of a transfer the File Transfer log shows. */
  public enum TraceLevel { ERRORS, BRIEF, DETAILS }

  /**
   * Written in place of the project's base path in stored local paths, so the settings stay valid
   * when the project folder moves.
   */
  private static final String PROJECT_DIR = "$PROJECT_DIR$";

  private Project myProject;
  private String myDefaultServerOrGroupName;
  private AutoUploadState myAutoUploadState = AutoUploadState.NEVER;
  private boolean myAutoUploadExternalChanges;
  private boolean myStopOnFirstError;
  private boolean myOverwriteAll;
  private boolean myPreserveTimestamps = true;
  private boolean myDeleteMissingItems;
  private boolean myCreateEmptyDirectories = true;
  private boolean myPromptOnLocalOverwrite = true;
  /**
   * -1 leaves permissions to the server. Other values are octal masks held as ints, for example
   * octal 644 is stored as 420.
   */
  private int myFilePermissions = -1;
  private int myFolderPermissions = -1;
  private PromptOnRemoteOverwrite myPromptOnRemoteOverwrite = PromptOnRemoteOverwrite.NONE;
  private boolean myNotifyRemoteChanges;
  private boolean myShowDialogOnRemoteDnD = true;
  private boolean myShowAutoUploadWarning = true;
  private TraceLevel myTraceLevel = TraceLevel.BRIEF;
  /**
   * Version-control folders, the IDE folder and the macOS folder file are left out by default.
   */
  private String myExcludeMask = ".svn;.cvs;.idea;.DS_Store;.git;.hg";
  /**
   * Keyed by server id. LinkedHashMap keeps insertion order, and getState writes servers in that
   * order.
   */
  private Map<String, List<DeploymentPathMapping>> myMappings = new LinkedHashMap<>();
  private Map<String, List<ExcludedPath>> myExcludedPaths = new LinkedHashMap<>();

  public PublishConfig(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static PublishConfig getInstance(@NotNull Project project) {
    return project.getService(PublishConfig.class);
  }

  public String getDefaultServerOrGroupName() { return myDefaultServerOrGroupName; }
  public void setDefaultGroupOrServerName(@Nullable String name) { myDefaultServerOrGroupName = name; }
  public AutoUploadState getAutoUploadState() { return myAutoUploadState; }
  public void setAutoUploadState(@NotNull AutoUploadState state) { myAutoUploadState = state; }
  /** The automatic upload in force (the settings' state: no state is set for the session only here). */
  public AutoUploadState getAutoUploadStateIncludingTemp() { return myAutoUploadState; }
  public boolean isAutoUploadExternalChanges() { return myAutoUploadExternalChanges; }
  public void setAutoUploadExternalChanges(boolean value) { myAutoUploadExternalChanges = value; }
  public boolean isStopOnFirstError() { return myStopOnFirstError; }
  public void setStopOnFirstError(boolean value) { myStopOnFirstError = value; }
  public boolean isOverwriteAll() { return myOverwriteAll; }
  public void setOverwriteAll(boolean value) { myOverwriteAll = value; }
  public boolean isPreserveTimestamps() { return myPreserveTimestamps; }
  public void setPreserveTimestamps(boolean value) { myPreserveTimestamps = value; }
  public boolean isDeleteMissingItems() { return myDeleteMissingItems; }
  public void setDeleteMissingItems(boolean value) { myDeleteMissingItems = value; }
  public boolean isCreateEmptyDirectories() { return myCreateEmptyDirectories; }
  public void setCreateEmptyDirectories(boolean value) { myCreateEmptyDirectories = value; }
  public boolean isPromptOnLocalOverwrite() { return myPromptOnLocalOverwrite; }
  public void setPromptOnLocalOverwrite(boolean value) { myPromptOnLocalOverwrite = value; }
  /** Octal permissions set on uploaded files; -1: the server's default. */
  public int getFilePermissions() { return myFilePermissions; }
  public void setFilePermissions(int permissions) { myFilePermissions = permissions; }
  public int getFolderPermissions() { return myFolderPermissions; }
  /**
   * Folder permissions follow the same -1 rule as file permissions.
   */
  public void setFolderPermissions(int permissions) { myFolderPermissions = permissions; }
  public PromptOnRemoteOverwrite getPromptOnRemoteOverwrite() { return myPromptOnRemoteOverwrite; }
  public void setPromptOnRemoteOverwrite(@NotNull PromptOnRemoteOverwrite value) { myPromptOnRemoteOverwrite = value; }
  public boolean isNotifyRemoteChanges() { return myNotifyRemoteChanges; }
  public void setNotifyRemoteChanges(boolean value) { myNotifyRemoteChanges = value; }
  public boolean isShowDialogOnRemoteDnD() { return myShowDialogOnRemoteDnD; }
  public boolean isShowAutoUploadWarning() { return myShowAutoUploadWarning; }
  public void setShowAutoUploadWarning(boolean value) { myShowAutoUploadWarning = value; }
  public TraceLevel getTraceLevel() { return myTraceLevel; }
  public void setTraceLevel(@NotNull TraceLevel level) { myTraceLevel = level; }
  /** Names (separated by ';', '*' matches any characters) that transfers leave out. */
  public String getExcludeMask() { return myExcludeMask; }
  public void setExcludeMask(@NotNull String mask) { myExcludeMask = mask; }

  @NotNull
  public List<DeploymentPathMapping> getPathMappings(@Nullable String serverId) {
    // Returns a read-only view. A server without entries gets an empty list, never null.
    return Collections.unmodifiableList(myMappings.getOrDefault(serverId, Collections.emptyList()));
  }

  public void setPathMappings(@NotNull String serverId, @NotNull List<DeploymentPathMapping> mappings) {
    // Stores a copy, so later changes to the caller's list do not reach the settings.
    myMappings.put(serverId, new ArrayList<>(mappings));
  }

  @NotNull
  public List<ExcludedPath> getExcludedPaths(@Nullable String serverId) {
    return Collections.unmodifiableList(myExcludedPaths.getOrDefault(serverId, Collections.emptyList()));
  }

  public void setExcludedPaths(@NotNull String serverId, @NotNull List<ExcludedPath> paths) {
    myExcludedPaths.put(serverId, new ArrayList<>(paths));
  }

  /** True when a mapping of the server has a local path and a deploy path (with deploymentOnly false, a web path will do). */
  public boolean isConfigured(@NotNull WebServerConfig server, boolean deploymentOnly) {
    for (DeploymentPathMapping mapping : getPathMappings(server.getId())) {
      if (StringUtil.isEmpty(mapping.getLocalPath())) continue;
      // && binds tighter than ||: a deploy path always counts, and a web path counts only when
      // deploymentOnly is false.
      if (!StringUtil.isEmpty(mapping.getDeployPath()) || !deploymentOnly && !StringUtil.isEmpty(mapping.getWebPath())) return true;
    }
    return false;
  }

  /**
   * The default server or group: the entry of that name (with its server for a single server), or a grouped server of that name
   * (wrapped on its own); null when there is none.
   */
  @Nullable
  public Pair<WebServerGroupingWrap, WebServerConfig> findDefaultServerOrGroup() {
    // With no default name set, the manager is not asked at all.
    if (myDefaultServerOrGroupName == null) return null;
    List<WebServerGroupingWrap> wraps = GroupedServersConfigManager.getInstance(myProject).getGroupedServers();
    // Top-level entries are matched by name first, so a group named like a server wins over the
    // server. For a group, the second value is null.
    for (WebServerGroupingWrap wrap : wraps) {
      if (myDefaultServerOrGroupName.equals(wrap.getName())) return Pair.create(wrap, wrap.isSingleServer() ? wrap.getAsSingleServer() : null);
    }
    // Next, servers inside groups are searched. The first server with the name wins and is wrapped
    // on its own.
    for (WebServerGroupingWrap wrap : wraps) {
      for (WebServerConfig server : wrap.getServers()) {
        if (myDefaultServerOrGroupName.equals(server.getName())) return Pair.create(WebServerGroupingWrap.wrap(server), server);
      }
    }
    return null;
  }

  @Nullable
  public WebServerGroupingWrap findDefaultServerOrGroupAsWrap() {
    Pair<WebServerGroupingWrap, WebServerConfig> pair = findDefaultServerOrGroup();
    return pair == null ? null : pair.first;
  }

  /** The servers of the default server or group that files are transferred to and whose settings pass the fast checks. */
  @NotNull
  public List<WebServerConfig> findValidDefaultTransferableServers() {
    WebServerGroupingWrap wrap = findDefaultServerOrGroupAsWrap();
    if (wrap == null) return Collections.emptyList();
    List<WebServerConfig> result = new ArrayList<>();
    for (WebServerConfig server : wrap.getServers()) {
      // Servers that fail the fast checks are dropped without notice, so the list may be empty
      // even when a default exists.
      if (server.needsTransfer() && server.getFileTransferConfig().validateFast() == null) result.add(server);
    }
    return result;
  }

  /**
   * The mapping of the server whose local folder is the nearest above the path (or is the path), and whether the path is
   * excluded: an excluded local path (unless ignoreExclusions) gives no mapping and true.
   *
   * @param webPathRequired    only mappings with a web path count
   * @param deployPathRequired only mappings with a deploy path count
   */
  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingForLocal(@NotNull String localPath, boolean webPathRequired,
                                                                        boolean deployPathRequired, boolean ignoreExclusions,
                                                                        @NotNull WebServerConfig server) {
    // Exclusions are checked before mappings, so an excluded path gets no mapping even when one
    // covers it.
    if (!ignoreExclusions) {
      for (ExcludedPath excluded : getExcludedPaths(server.getId())) {
        if (excluded.isParentForLocalPath(localPath)) return Pair.create(null, Boolean.TRUE);
      }
    }
    DeploymentPathMapping nearest = null;
    for (DeploymentPathMapping mapping : getPathMappings(server.getId())) {
      if (StringUtil.isEmpty(mapping.getLocalPath()) || !DeploymentPathUtils.isAncestor(mapping.getLocalPath(), localPath, true)) continue;
      if (webPathRequired && StringUtil.isEmpty(mapping.getWebPath()) || deployPathRequired && StringUtil.isEmpty(mapping.getDeployPath())) continue;
      // The longest local path wins: for "/p/web/a.php", the mappings "/p" and "/p/web" both cover
      // it and "/p/web" is taken. On a tie, the first one listed stays.
      if (nearest == null || mapping.getLocalPath().length() > nearest.getLocalPath().length()) nearest = mapping;
    }
    return Pair.create(nearest, Boolean.FALSE);
  }

  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingForLocal(@NotNull String localPath, boolean webPathRequired,
                                                                        boolean deployPathRequired, boolean ignoreExclusions,
                                                                        @NotNull Deployable server) {
    // Only the id of the copied server is used here.
    return getNearestMappingForLocal(localPath, webPathRequired, deployPathRequired, ignoreExclusions, server.computeWebServerConfig());
  }

  /**
   * The mapping whose remote root is the nearest above the remote file (or is the file), and whether the file's path is
   * excluded on the server (then no mapping).
   */
  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingDeploy2Local(@NotNull FileObject remoteFile, boolean webPathRequired,
                                                                            @NotNull Deployable deployable) {
    WebServerConfig server = deployable.computeWebServerConfig();
    WebServerConfig.RemotePath remotePath = new WebServerConfig.RemotePath(remoteFile.getName().getPath());
    // Remote exclusions are checked first, as for local paths.
    if (isRemotePathExcluded(remotePath, server, this)) return Pair.create(null, Boolean.TRUE);
    DeploymentPathMapping nearest = null;
    String nearestRoot = null;
    for (DeploymentPathMapping mapping : getPathMappings(server.getId())) {
      // Only mappings with both a local path and a deploy path can map back.
      if (StringUtil.isEmpty(mapping.getLocalPath()) || StringUtil.isEmpty(mapping.getDeployPath())) continue;
      if (webPathRequired && StringUtil.isEmpty(mapping.getWebPath())) continue;
      String root = mapping.getRemoteRoot(server.getFileTransferConfig().getRootFolder());
      if (!DeploymentPathUtils.isAncestor(root, remotePath.path, true)) continue;
      // nearestRoot is always set together with nearest, so it is not null when compared. The
      // longest remote root wins, and on a tie the first one listed stays.
      if (nearest == null || root.length() > nearestRoot.length()) {
        nearest = mapping;
        nearestRoot = root;
      }
    }
    return Pair.create(nearest, Boolean.FALSE);
  }

  /** The mappings whose remote root lies strictly below the remote folder. */
  @NotNull
  public Pair<List<DeploymentPathMapping>, Boolean> getChildMappingsDeploy2Local(@NotNull FileObject remoteFolder, @NotNull Deployable deployable) {
    WebServerConfig server = deployable.computeWebServerConfig();
    String path = remoteFolder.getName().getPath();
    List<DeploymentPathMapping> result = new ArrayList<>();
    for (DeploymentPathMapping mapping : getPathMappings(server.getId())) {
      if (StringUtil.isEmpty(mapping.getLocalPath()) || StringUtil.isEmpty(mapping.getDeployPath())) continue;
      String root = mapping.getRemoteRoot(server.getFileTransferConfig().getRootFolder());
      // The folder's own mapping, whose root equals the path, is left out, so only deeper mappings
      // are returned. The second value is always FALSE.
      if (!root.equals(path) && DeploymentPathUtils.isAncestor(path, root, true)) result.add(mapping);
    }
    return Pair.create(result, Boolean.FALSE);
  }

  /** True when an excluded path of the server on the server is the path or lies above it. */
  public static boolean isRemotePathExcluded(@NotNull WebServerConfig.RemotePath remotePath, @NotNull WebServerConfig server,
                                             @NotNull PublishConfig config) {
    Deployable deployable = Deployable.create(server);
    for (ExcludedPath excluded : config.getExcludedPaths(server.getId())) {
      if (excluded.isParentForRemotePath(remotePath, deployable)) return true;
    }
    return false;
  }

  /**
   * Follows the servers renamed or given a new id (old copy to patched server) and the groups renamed: their mappings and
   * excluded paths move to the new id, and a default name that was renamed follows.
   */
  public void notifyServersPatched(@NotNull Map<WebServerConfig, WebServerConfig> oldToNewServers, @NotNull List<WebServerConfig> servers,
                                   @NotNull Map<String, String> oldToNewGroupNames) {
    for (Map.Entry<WebServerConfig, WebServerConfig> entry : oldToNewServers.entrySet()) {
      String oldId = entry.getKey().getId(), newId = entry.getValue().getId();
      // Entries under the old id are copied to the new id and kept under the old one. Any entries
      // the new id already had are replaced.
      if (!oldId.equals(newId)) {
        List<DeploymentPathMapping> mappings = myMappings.get(oldId);
        if (mappings != null) myMappings.put(newId, new ArrayList<>(mappings));
        List<ExcludedPath> excluded = myExcludedPaths.get(oldId);
        if (excluded != null) myExcludedPaths.put(newId, new ArrayList<>(excluded));
      }
      // The default name follows a server's rename when it named that server.
      if (StringUtil.equals(myDefaultServerOrGroupName, entry.getKey().getName())) myDefaultServerOrGroupName = entry.getValue().getName();
    }
    // Group renames are applied after server renames, to the default name as it stands then.
    String newGroupName = myDefaultServerOrGroupName == null ? null : oldToNewGroupNames.get(myDefaultServerOrGroupName);
    if (newGroupName != null) myDefaultServerOrGroupName = newGroupName;
  }

  @Override
  public Element getState() {
    Element state = new Element("state");
    // Only the default name is left out when unset, so loadState reads it back as null. All other
    // options are written even at their defaults.
    if (myDefaultServerOrGroupName != null) state.setAttribute("serverName", myDefaultServerOrGroupName);
    state.setAttribute("autoUpload", myAutoUploadState.name());
    state.setAttribute("autoUploadExternalChanges", String.valueOf(myAutoUploadExternalChanges));
    state.setAttribute("stopOnFirstError", String.valueOf(myStopOnFirstError));
    state.setAttribute("overwriteAll", String.valueOf(myOverwriteAll));
    state.setAttribute("preserveTimestamps", String.valueOf(myPreserveTimestamps));
    state.setAttribute("deleteMissingItems", String.valueOf(myDeleteMissingItems));
    state.setAttribute("createEmptyFolders", String.valueOf(myCreateEmptyDirectories));
    state.setAttribute("promptOnLocalOverwrite", String.valueOf(myPromptOnLocalOverwrite));
    state.setAttribute("filePermissions", String.valueOf(myFilePermissions));
    state.setAttribute("folderPermissions", String.valueOf(myFolderPermissions));
    state.setAttribute("promptOnRemoteOverwrite", myPromptOnRemoteOverwrite.name());
    state.setAttribute("notifyRemoteChanges", String.valueOf(myNotifyRemoteChanges));
    state.setAttribute("traceLevel", myTraceLevel.name());
    state.setAttribute("exclude", myExcludeMask);
    Element serverData = new Element("serverData");
    // Every id with mappings or exclusions gets one paths element holding both lists, either of
    // which may be empty.
    for (String id : allServerIds()) {
      Element paths = new Element("paths").setAttribute("id", id);
      Element mappings = new Element("mappings");
      for (DeploymentPathMapping m : getPathMappings(id)) {
        // Local paths under the project are stored with $PROJECT_DIR$, while deploy and web paths
        // are stored as they are.
        mappings.addContent(new Element("mapping").setAttribute("local", collapse(m.getLocalPath()))
                              .setAttribute("deploy", m.getDeployPath()).setAttribute("web", m.getWebPath()));
      }
      Element excluded = new Element("excludedPaths");
      for (ExcludedPath p : getExcludedPaths(id)) {
        excluded.addContent(new Element("excludedPath").setAttribute("local", String.valueOf(p.isLocal()))
                              .setAttribute("path", p.isLocal() ? collapse(p.getPath()) : p.getPath()));
      }
      serverData.addContent(paths.addContent(mappings).addContent(excluded));
    }
    state.addContent(serverData);
    return state;
  }

  private List<String> allServerIds() {
    List<String> ids = new ArrayList<>(myMappings.keySet());
    // The union of both key sets in insertion order, with the ids from mappings first and no
    // duplicates.
    for (String id : myExcludedPaths.keySet()) if (!ids.contains(id)) ids.add(id);
    return ids;
  }

  @Override
  public void loadState(@NotNull Element state) {
    // A missing attribute gives the same default as the field initializer. Options that default to
    // true check for "false", and the others check for "true". Unknown enum names throw
    // IllegalArgumentException.
    myDefaultServerOrGroupName = state.getAttributeValue("serverName");
    String autoUpload = state.getAttributeValue("autoUpload");
    myAutoUploadState = autoUpload == null ? AutoUploadState.NEVER : AutoUploadState.valueOf(autoUpload);
    myAutoUploadExternalChanges = "true".equals(state.getAttributeValue("autoUploadExternalChanges"));
    myStopOnFirstError = "true".equals(state.getAttributeValue("stopOnFirstError"));
    myOverwriteAll = "true".equals(state.getAttributeValue("overwriteAll"));
    myPreserveTimestamps = !"false".equals(state.getAttributeValue("preserveTimestamps"));
    myDeleteMissingItems = "true".equals(state.getAttributeValue("deleteMissingItems"));
    myCreateEmptyDirectories = !"false".equals(state.getAttributeValue("createEmptyFolders"));
    myPromptOnLocalOverwrite = !"false".equals(state.getAttributeValue("promptOnLocalOverwrite"));
    // A missing attribute becomes "-1" and parses to -1. A non-number throws
    // NumberFormatException.
    myFilePermissions = Integer.parseInt(StringUtil.notNullize(state.getAttributeValue("filePermissions"), "-1"));
    myFolderPermissions = Integer.parseInt(StringUtil.notNullize(state.getAttributeValue("folderPermissions"), "-1"));
    String prompt = state.getAttributeValue("promptOnRemoteOverwrite");
    myPromptOnRemoteOverwrite = prompt == null ? PromptOnRemoteOverwrite.NONE : PromptOnRemoteOverwrite.valueOf(prompt);
    myNotifyRemoteChanges = "true".equals(state.getAttributeValue("notifyRemoteChanges"));
    String trace = state.getAttributeValue("traceLevel");
    myTraceLevel = trace == null ? TraceLevel.BRIEF : TraceLevel.valueOf(trace);
    String exclude = state.getAttributeValue("exclude");
    if (exclude != null) myExcludeMask = exclude;
    // The maps are replaced, not merged, so servers absent from the loaded state lose their
    // mappings and exclusions.
    myMappings = new LinkedHashMap<>();
    myExcludedPaths = new LinkedHashMap<>();
    Element serverData = state.getChild("serverData");
    if (serverData == null) return;
    for (Object o : serverData.getChildren("paths")) {
      Element paths = (Element)o;
      String id = paths.getAttributeValue("id");
      List<DeploymentPathMapping> mappings = new ArrayList<>();
      Element mappingsElement = paths.getChild("mappings");
      if (mappingsElement != null) {
        for (Object m : mappingsElement.getChildren("mapping")) {
          Element e = (Element)m;
          mappings.add(new DeploymentPathMapping(expand(e.getAttributeValue("local")), e.getAttributeValue("deploy"), e.getAttributeValue("web")));
        }
      }
      // A repeated id replaces the lists read for it earlier.
      myMappings.put(id, mappings);
      List<ExcludedPath> excluded = new ArrayList<>();
      Element excludedElement = paths.getChild("excludedPaths");
      if (excludedElement != null) {
        for (Object p : excludedElement.getChildren("excludedPath")) {
          Element e = (Element)p;
          boolean local = "true".equals(e.getAttributeValue("local"));
          // Only local exclusions are expanded, matching collapse in getState.
          excluded.add(new ExcludedPath(local, local ? expand(e.getAttributeValue("path")) : e.getAttributeValue("path")));
        }
      }
      myExcludedPaths.put(id, excluded);
    }
  }

  private String expand(@Nullable String path) {
    if (path == null) return null;
    // Every occurrence of the macro is replaced, not just a leading one. Without a base path,
    // stored paths stay as written.
    return myProject.getBasePath() == null ? path : path.replace(PROJECT_DIR, DeploymentPathUtils.toSystemIndependent(myProject.getBasePath()));
  }

  private String collapse(@NotNull String path) {
    String base = myProject.getBasePath() == null ? null : DeploymentPathUtils.toSystemIndependent(myProject.getBasePath());
    // Example: with base "/home/u/proj", the path "/home/u/proj/web" is stored as
    // "$PROJECT_DIR$/web". Paths outside the base are kept whole.
    return base != null && DeploymentPathUtils.isAncestor(base, path, true) ? PROJECT_DIR + path.substring(base.length()) : path;
  }

  @Override
  public PublishConfig clone() {
    try {
      PublishConfig clone = (PublishConfig)super.clone();
      // The maps and lists are copied so the clone can be edited separately, but the mapping
      // objects are shared, so DeploymentPathMapping's setters affect both copies.
      clone.myMappings = new LinkedHashMap<>();
      for (Map.Entry<String, List<DeploymentPathMapping>> e : myMappings.entrySet()) clone.myMappings.put(e.getKey(), new ArrayList<>(e.getValue()));
      clone.myExcludedPaths = new LinkedHashMap<>();
      for (Map.Entry<String, List<ExcludedPath>> e : myExcludedPaths.entrySet()) clone.myExcludedPaths.put(e.getKey(), new ArrayList<>(e.getValue()));
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
