// Stand-in for the host IDE's SSH module: the sudo password the user would type in a dialog; without windows (this host), the
// password of the credentials.
package com.intellij.ssh;

import com.intellij.remote.RemoteCredentials;

public class DialogSshSudoPasswordStringProvider implements SshSudoPasswordStringProvider {
  private final RemoteCredentials myCredentials;

  public DialogSshSudoPasswordStringProvider(RemoteCredentials credentials) { myCredentials = credentials; }

  @Override
  public String getPassword() { return myCredentials.getPassword(); }
}
