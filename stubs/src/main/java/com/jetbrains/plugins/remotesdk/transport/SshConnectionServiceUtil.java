// Stand-in for the host IDE's remote-SDK plug-in: the SSH session key of credentials.
package com.jetbrains.plugins.remotesdk.transport;

import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.SshSessionKey;

public final class SshConnectionServiceUtil {
  private SshConnectionServiceUtil() { }

  public static SshSessionKey remoteCredentialsToSessionKey(RemoteCredentials credentials) {
    return new SshSessionKey(credentials.getHost(), credentials.getPort(), credentials.getUserName());
  }
}
