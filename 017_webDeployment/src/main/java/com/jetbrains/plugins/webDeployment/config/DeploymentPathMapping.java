package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A mapping of a server: a local folder, the path it is deployed to (relative to the server's root folder) and the web path
 * it is served under.
 */
public class DeploymentPathMapping {
  private String myLocalPath;
  private String myDeployPath;
  private String myWebPath;

  /** An empty mapping (to be filled in). */
  public DeploymentPathMapping() {
    this(null, null, null);
  }

  /**
   * Nulls become empty strings, so the getters never return null. The no-argument constructor
   * gives three empty paths.
   */
  public DeploymentPathMapping(@Nullable String localPath, @Nullable String deployPath, @Nullable String webPath) {
    myLocalPath = StringUtil.notNullize(localPath);
    myDeployPath = StringUtil.notNullize(deployPath);
    myWebPath = StringUtil.notNullize(webPath);
  }

  public String getLocalPath() { return myLocalPath; }
  public String getDeployPath() { return myDeployPath; }
  /**
   * The web path has no setter and is fixed at construction.
   */
  public String getWebPath() { return myWebPath; }
  public void setLocalPath(@Nullable String localPath) { myLocalPath = StringUtil.notNullize(localPath); }
  public void setDeployPath(@Nullable String deployPath) { myDeployPath = StringUtil.notNullize(deployPath); }

  /** The absolute path on the server the mapping's local folder goes to: the root folder joined with the deploy path. */
  @NotNull
  public String getRemoteRoot(@NotNull String rootFolder) {
    return DeploymentPathUtils.join(rootFolder, myDeployPath);
  }

  /** The path on the server of a local path under the mapping's local folder. */
  @NotNull
  public WebServerConfig.RemotePath mapToDeployPath(@NotNull String localPath, @NotNull WebServerConfig server) {
    // The local path is taken relative to this mapping's local folder, so it should lie under that
    // folder. The remainder is appended to the remote root.
    String relative = DeploymentPathUtils.getRelativePath(myLocalPath, localPath);
    return new WebServerConfig.RemotePath(DeploymentPathUtils.join(getRemoteRoot(server.getFileTransferConfig().getRootFolder()), relative));
  }

  @NotNull
  public WebServerConfig.RemotePath mapToDeployPath(@NotNull String localPath, @NotNull Deployable server) {
    // Goes through computeWebServerConfig, which ServerDeployable answers with a fresh copy on
    // each call.
    return mapToDeployPath(localPath, server.computeWebServerConfig());
  }

  /** The local file of a remote file under the mapping's remote root, or null where it cannot be resolved. */
  @Nullable
  public FileObject mapToLocalFile(@NotNull FileObject remoteFile, @NotNull Deployable server) throws FileSystemException {
    // The reverse of mapToDeployPath: the remote path relative to the remote root is appended to
    // the local folder.
    String remoteRoot = getRemoteRoot(server.computeWebServerConfig().getFileTransferConfig().getRootFolder());
    String relative = DeploymentPathUtils.getRelativePath(remoteRoot, remoteFile.getName().getPath());
    return DeploymentPathUtils.getLocalFile(DeploymentPathUtils.join(myLocalPath, relative));
  }

  @Override
  public String toString() {
    return myLocalPath + " -> " + myDeployPath + " (" + myWebPath + ")";
  }
}
