// Stand-in for the host IDE's remote-access framework: how to reach and sign in to a remote machine over SSH.
package com.intellij.remote;

public interface RemoteCredentials {
  String getHost();

  int getPort();

  String getUserName();

  String getPassword();

  String getPassphrase();

  String getPrivateKeyFile();

  AuthType getAuthType();

  boolean isStorePassword();

  boolean isStorePassphrase();
}
