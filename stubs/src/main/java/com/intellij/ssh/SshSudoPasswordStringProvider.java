// Stand-in for the host IDE's SSH module: gives the password sudo asks for on the remote machine.
package com.intellij.ssh;

public interface SshSudoPasswordStringProvider {
  String getPassword();
}
