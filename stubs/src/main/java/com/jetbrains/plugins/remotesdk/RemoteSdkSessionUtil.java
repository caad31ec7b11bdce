// Stand-in for the host IDE's remote-SDK plug-in: checks that the remote machine of an SDK can be reached and signed in to.
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.SshSession;

public final class RemoteSdkSessionUtil {
  private RemoteSdkSessionUtil() { }

  public static void checkConnection(ConnectionBuilder connectionBuilder, Project project) throws RemoteSdkException {
    try (SshSession session = connectionBuilder.connect()) {
      if (!session.isConnected()) throw new RemoteSdkException("Not connected");
    }
  }
}
