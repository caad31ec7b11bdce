package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the operations of one transfer run with: the project, the server and its open connection, the options, the progress,
 * the revision tracker, and the counters of what was done.
 */
public class ExecutionContext {
  private final Project myProject;
  private final Deployable myServer;
  private final PublishConfig myConfig;
  private final RemoteConnection myConnection;
  private final ProgressIndicator myProgressIndicator;
  private final DeploymentRevisionTracker myRevisionTracker;
  /**
   * TreeMap keeps the counters sorted by key; it is not synchronized.
   */
  private final Map<String, Integer> myCounters = new TreeMap<>();

  public ExecutionContext(@NotNull Project project, @NotNull Deployable server, @NotNull PublishConfig config,
                          @NotNull RemoteConnection connection, @NotNull ProgressIndicator progressIndicator,
                          @Nullable DeploymentRevisionTracker revisionTracker) {
    myProject = project;
    myServer = server;
    myConfig = config;
    myConnection = connection;
    myProgressIndicator = progressIndicator;
    myRevisionTracker = revisionTracker;
  }

  public Project getProject() { return myProject; }
  public Deployable getServer() { return myServer; }
  public PublishConfig getConfig() { return myConfig; }
  public RemoteConnection getConnection() { return myConnection; }
  public ProgressIndicator getProgressIndicator() { return myProgressIndicator; }

  /** The file of the path on the server (it may not exist). */
  @NotNull
  public FileObject findRemoteFile(@NotNull WebServerConfig.RemotePath path) throws FileSystemException {
    // Resolving does not check existence; callers test exists() themselves.
    return myConnection.resolveFile(path.path);
  }

  public void incCounter(@NotNull String key) {
    // An absent key starts at 1.
    myCounters.merge(key, 1, Integer::sum);
  }

  /** The counters by key, sorted. */
  @NotNull
  public Map<String, Integer> getCounters() {
    // The live map, not a copy: later increments show in it.
    return myCounters;
  }

  /** Records the local file's content with the remote file's time as the base revision both sides now share. */
  void storeRevision(@NotNull FileObject local, @NotNull FileObject remote) throws FileSystemException {
    // The size check comes before reading, so a file over the limit is never read.
    if (myRevisionTracker == null || local.getContent().getSize() > DeploymentRevisionTrackerBase.MAX_FILE_SIZE) return;
    try {
      // The remote time goes with the local content: after the transfer both sides hold the same
      // bytes.
      long timestamp = remote.getContent().getLastModifiedTime();
      byte[] content = FileTransferUtil.getContent(local, myProgressIndicator);
      myRevisionTracker.putBaseRevision(DeploymentPathUtils.toSystemIndependent(local.getName().getPath()), myServer,
                                        () -> new DeploymentRevisionTracker.Revision(timestamp, content));
    }
    catch (FileSystemException e) {
      // FileSystemException extends IOException, so it is rethrown as is before other IOExceptions
      // are wrapped.
      throw e;
    }
    catch (IOException e) {
      throw new FileSystemException(e);
    }
  }
}
