package com.jetbrains.plugins.webDeployment.config;

import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;

import org.jetbrains.annotations.NotNull;

/**
 * A path of a server that transfers leave out: a local path, or a path on the server (absolute).
 */
public class ExcludedPath {
  private final boolean myLocal;
  private final String myPath;

  public ExcludedPath(boolean local, @NotNull String path) {
    myLocal = local;
    myPath = path;
  }

  public boolean isLocal() { return myLocal; }
  public String getPath() { return myPath; }

  /** True for a path on the server that is this path or lies below it. */
  public boolean isParentForRemotePath(@NotNull WebServerConfig.RemotePath remotePath, @NotNull Deployable server) {
    // A local exclusion never matches a remote path, and isParentForLocalPath ignores remote
    // exclusions in the same way.
    return !myLocal && DeploymentPathUtils.isAncestor(myPath, remotePath.path, true);
  }

  /** True for a local path that is this path or lies below it. */
  public boolean isParentForLocalPath(@NotNull String localPath) {
    return myLocal && DeploymentPathUtils.isAncestor(myPath, localPath, true);
  }

  @Override
  public String toString() {
    return (myLocal ? "local " : "remote ") + myPath;
  }
}
