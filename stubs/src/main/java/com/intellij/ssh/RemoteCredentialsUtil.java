// Stand-in for the host IDE's SSH module: SSH connections and remote processes from remote-access credentials.
package com.intellij.ssh;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;

public final class RemoteCredentialsUtil {
  private RemoteCredentialsUtil() { }

  public static ConnectionBuilder connectionBuilder(RemoteCredentials credentials) { return new ConnectionBuilder(credentials); }

  public static ConnectionBuilder connectionBuilder(RemoteCredentials credentials, Project project) { return new ConnectionBuilder(credentials); }

  public static ProcessBuilder processBuilder(ConnectionBuilder connectionBuilder, GeneralCommandLine commandLine) {
    return new ProcessBuilder(connectionBuilder, commandLine);
  }
}
