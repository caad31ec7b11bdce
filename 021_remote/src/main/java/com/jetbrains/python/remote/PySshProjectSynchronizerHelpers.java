package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkCredentials;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the SSH-based synchronizers share: the remote folder offered for a project, and making a remote folder.
 */
final class PySshProjectSynchronizerHelpers {
  private PySshProjectSynchronizerHelpers() {
  }

  /** A server's root and the project's folder on it (below the root). */
  static final class MyServerRootAndFolder {
    @NotNull final String myServerRoot;
    @NotNull final String myServerProjectFolder;

    MyServerRootAndFolder(@NotNull String serverRoot, @NotNull String serverProjectFolder) {
      myServerRoot = serverRoot;
      myServerProjectFolder = serverProjectFolder;
    }

    /** The project folder's full remote path: the root joined with the folder. */
    @NotNull
    String getFullPath() {
      // One leading slash is dropped so the join has a single separator. Root "/" with "/tmp/p"
      // gives "/tmp/p"; root "/srv" with "tmp/p" gives "/srv/tmp/p".
      String folder = myServerProjectFolder.startsWith("/") ? myServerProjectFolder.substring(1) : myServerProjectFolder;
      return myServerRoot.endsWith("/") ? myServerRoot + folder : myServerRoot + "/" + folder;
    }
  }

  /** The machine's root and, below it, a folder in /tmp named after the project. */
  @Nullable
  static MyServerRootAndFolder getInitialServerWorkDirAndBestProjectPath(@NotNull Sdk sdk, @NotNull Module module) {
    // The project name is used unchanged as the folder name. This path never returns null.
    return new MyServerRootAndFolder("/", "/tmp/" + module.getProject().getName());
  }

  /** Makes the remote folder (where missing) and checks it can be written; null when it can, else why not. */
  @Nullable
  static String createRemoteFolder(@NotNull Sdk sdk, @NotNull Module module, @NotNull String remotePath) {
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    // Only PyRemoteInterpreterManagerImpl can check writability. A null manager also fails this
    // test.
    if (!(manager instanceof PyRemoteInterpreterManagerImpl)) return "Remote interpreters are not supported";
    try {
      RemoteSdkCredentials credentials = ((PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData()).getRemoteSdkCredentials(false);
      // Null means the folder exists and can be written.
      return ((PyRemoteInterpreterManagerImpl)manager).ensureCanWrite(credentials, remotePath) ? null : remotePath + " cannot be written";
    }
    catch (ExecutionException e) {
      return e.getMessage();
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag; the caller gets the text as the reason.
      Thread.currentThread().interrupt();
      return "Interrupted";
    }
  }
}
