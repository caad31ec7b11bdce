package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.ThrowableRunnable;
import com.jetbrains.plugins.webDeployment.config.Deployable;

import java.io.File;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An open connection to a server: the files of its file system by path (for a folder server, local paths), until released.
 */
public class RemoteConnection {
  private final Object myOwner;
  private final Deployable myServer;
  private final StandardFileSystemManager myManager;
  private final String myBaseUri;
  private final FileSystemOptions myOptions;
  private boolean myReleased;

  /**
   * @param baseUri the scheme, user and host of the server (e.g. "sftp://user@host:22"), or null for a folder on this machine
   */
  RemoteConnection(@NotNull Object owner, @NotNull Deployable server, @NotNull StandardFileSystemManager manager,
                   @Nullable String baseUri, @NotNull FileSystemOptions options) {
    myOwner = owner;
    myServer = server;
    myManager = manager;
    myBaseUri = baseUri;
    myOptions = options;
  }

  public Object getOwner() { return myOwner; }
  public Deployable getServer() { return myServer; }

  /** The file of the (absolute) path on the server; it may not exist. */
  @NotNull
  public FileObject resolveFile(@NotNull String path) throws FileSystemException {
    if (myReleased) throw new FileSystemException("The connection to " + myServer.getName() + " was released");
    // A folder server needs no base URI, so the path is taken as a local file path.
    if (myBaseUri == null) return myManager.resolveFile(new File(path).toURI());
    // A relative path is made absolute, e.g. "www" becomes "/www", so it joins the base URI after
    // the port.
    String p = path.startsWith("/") ? path : "/" + path;
    // "%" is escaped first so the escapes added after it are not escaped twice. For example, "/a
    // b#1%" becomes "/a%20b%231%25".
    return myManager.resolveFile(myBaseUri + p.replace("%", "%25").replace(" ", "%20").replace("#", "%23"), myOptions);
  }

  /**
   * Runs the operation on the server; what it throws comes out as a FileSystemException (a cancelled progress stops it
   * first).
   */
  public void executeServerOperation(@NotNull ThrowableRunnable<? extends Throwable> operation, @Nullable ProgressIndicator indicator)
    throws FileSystemException {
    if (indicator != null) indicator.checkCanceled();
    try {
      operation.run();
    }
    catch (Throwable t) {
      // Unchecked exceptions and errors pass through unchanged; only other checked exceptions are
      // wrapped.
      if (t instanceof FileSystemException) throw (FileSystemException)t;
      if (t instanceof RuntimeException) throw (RuntimeException)t;
      if (t instanceof Error) throw (Error)t;
      throw new FileSystemException(t);
    }
  }

  /** Closes the connection's file systems. */
  public void release() {
    // A second release does nothing, so the manager is closed once.
    if (myReleased) return;
    myReleased = true;
    myManager.close();
  }
}
