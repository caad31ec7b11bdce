package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A deployment server: its id (what mappings and credentials are kept by), name, web URL, level (IDE or project) and how files
 * reach it.
 */
public class WebServerConfig implements Cloneable {
  /** A path on a server (absolute, '/'-separated; for a mounted or local server a local path). */
  public static final class RemotePath {
    public final String path;

    public RemotePath(@NotNull String path) {
      this.path = path;
    }

    @Override
    public boolean equals(Object o) {
      // Compares exact strings: "/a" and "/a/" are different paths.
      return o instanceof RemotePath && ((RemotePath)o).path.equals(path);
    }

    @Override
    public int hashCode() {
      return path.hashCode();
    }

    @Override
    public String toString() {
      return path;
    }
  }

  private String myId;
  private String myName;
  private String myUrl = "";
  private boolean myProjectLevel;
  private FileTransferConfig myFileTransferConfig = new FileTransferConfig();

  public WebServerConfig() {
    // A random UUID, so every server made this way gets its own id.
    this(getNextId());
  }

  public WebServerConfig(@NotNull String id) {
    myId = id;
  }

  @NotNull
  public static String getNextId() {
    return UUID.randomUUID().toString();
  }

  public String getId() { return myId; }
  public void setId(String id) { myId = id; }
  public String getName() { return myName; }
  public void setName(String name) { myName = name; }
  public String getUrl() { return myUrl; }
  /**
   * Keeps the URL non-null; equals calls myUrl.equals without a null check.
   */
  public void setUrl(String url) { myUrl = StringUtil.notNullize(url); }
  public boolean isProjectLevel() { return myProjectLevel; }
  public void setIsProjectLevel(boolean projectLevel) { myProjectLevel = projectLevel; }

  @NotNull
  public FileTransferConfig getFileTransferConfig() {
    return myFileTransferConfig;
  }

  public void setFileTransferConfig(@NotNull FileTransferConfig fileTransferConfig) {
    myFileTransferConfig = fileTransferConfig;
  }

  @NotNull
  public AccessType getAccessType() {
    return myFileTransferConfig.getAccessType();
  }

  /** An in-place server serves the project folder itself: nothing is transferred to it. */
  public boolean needsTransfer() {
    return getAccessType() != AccessType.LOCAL;
  }

  /** A new server of the settings page: IDE level unless made in a real project, with the type's defaults. */
  public void initializeNewCreatedServer(boolean applicationLevel) {
    myProjectLevel = !applicationLevel;
    myFileTransferConfig.setRootFolder("/");
  }

  /** The path as the server shows it: the host and the path for a remote server, the path for a folder. */
  @NotNull
  public String getPresentablePath(@NotNull RemotePath path) {
    // No separator is added because the path is absolute: host "h" and path "/www" give "h/www". A
    // null host gives just the path.
    return getAccessType().isRemote() ? StringUtil.notNullize(myFileTransferConfig.getHost()) + path.path : path.path;
  }

  /** True when the project maps some local path to the server (or, with deploymentOnly false, gives it a web path). */
  public boolean isUsedInProject(@NotNull Project project, @NotNull PublishConfig publishConfig, boolean deploymentOnly) {
    // The project is not used; only the publish config decides.
    return publishConfig.isConfigured(this, deploymentOnly);
  }

  /**
   * Makes the names of groups and servers unique: a name taken earlier in the list (a group's, or another server's) gets " (1)",
   * " (2)", ... appended until it is free.
   */
  public static void fixDuplicatingNames(@NotNull List<WebServerGroupingWrap> wraps) {
    // One set across groups and servers, so a server cannot take a group's name either. Three
    // entries named "A" become "A", "A (1)" and "A (2)".
    Set<String> names = new HashSet<>();
    for (WebServerGroupingWrap wrap : wraps) {
      // A single server's wrap is skipped because its name is the server's, renamed just below;
      // renaming it here too would suffix it twice.
      if (!wrap.isSingleServer()) wrap.setName(uniqueName(names, wrap.getName()));
      for (WebServerConfig server : wrap.getServers()) {
        // A null name becomes "", so a second nameless server becomes " (1)".
        server.setName(uniqueName(names, StringUtil.notNullize(server.getName())));
      }
    }
  }

  private static String uniqueName(Set<String> taken, String name) {
    String result = name;
    // The suffix is always added to the original name, giving "A (2)" rather than "A (1) (1)".
    for (int i = 1; taken.contains(result); i++) result = name + " (" + i + ")";
    taken.add(result);
    return result;
  }

  Element write() {
    Element element = new Element("webServer");
    // The level is not written; read takes it from the caller.
    element.setAttribute("id", myId);
    element.setAttribute("name", StringUtil.notNullize(myName));
    element.setAttribute("url", myUrl);
    Element transfer = new Element("fileTransfer");
    myFileTransferConfig.writeTo(transfer);
    element.addContent(transfer);
    return element;
  }

  static WebServerConfig read(Element element, boolean projectLevel) {
    // An element without an id fails here with a NullPointerException.
    WebServerConfig server = new WebServerConfig(Objects.requireNonNull(element.getAttributeValue("id")));
    server.setName(element.getAttributeValue("name"));
    server.setUrl(element.getAttributeValue("url"));
    server.setIsProjectLevel(projectLevel);
    Element transfer = element.getChild("fileTransfer");
    // Without a fileTransfer child the server keeps a default FileTransferConfig.
    if (transfer != null) server.myFileTransferConfig.readFrom(transfer);
    return server;
  }

  @Override
  public WebServerConfig clone() {
    try {
      WebServerConfig clone = (WebServerConfig)super.clone();
      // Without this the clone and the original would share one transfer config, and editing
      // either would change both.
      clone.myFileTransferConfig = myFileTransferConfig.clone();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The same server with the same settings (a changed copy of a server is not equal to it). */
  @Override
  public boolean equals(@Nullable Object o) {
    if (!(o instanceof WebServerConfig)) return false;
    WebServerConfig other = (WebServerConfig)o;
    FileTransferConfig t = myFileTransferConfig, ot = other.myFileTransferConfig;
    // Only these fields count; other transfer settings do not make two servers differ.
    return Objects.equals(other.myId, myId) && Objects.equals(other.myName, myName) && other.myUrl.equals(myUrl) &&
           other.myProjectLevel == myProjectLevel && ot.getAccessType() == t.getAccessType() && Objects.equals(ot.getHost(), t.getHost()) &&
           ot.getPort() == t.getPort() && ot.getRootFolder().equals(t.getRootFolder()) && Objects.equals(ot.getUserName(), t.getUserName()) &&
           ot.getAuthType() == t.getAuthType() && Objects.equals(ot.getPrivateKeyFile(), t.getPrivateKeyFile());
  }

  @Override
  public int hashCode() {
    // Equal servers have equal ids, so hashing by id alone fits equals. A server in a hash set
    // keeps its bucket when its settings change, but not when its id does.
    return Objects.hashCode(myId);
  }

  @Override
  public String toString() {
    return myName + " (" + getAccessType() + ", " + myId + ")";
  }
}
