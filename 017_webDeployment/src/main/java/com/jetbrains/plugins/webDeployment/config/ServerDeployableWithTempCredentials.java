package com.jetbrains.plugins.webDeployment.config;

import com.intellij.credentialStore.Credentials;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;
import org.jetbrains.annotations.NotNull;

/**
 * A server's deployable that signs in with credentials given to it (kept by it only, never with the server's secrets), as a server
 * being set up does before it is saved.
 */
public class ServerDeployableWithTempCredentials extends Deployable.ServerDeployable {
  private Credentials myCredentials;

  public ServerDeployableWithTempCredentials(@NotNull WebServerConfig server) {
    super(server);
  }

  @Override
  public void setCredentials(@NotNull Credentials credentials, boolean memoryOnly, boolean save, boolean updateUserName) {
    // The flags are not used: the credentials stay in this object only and are never stored or
    // saved.
    myCredentials = credentials;
  }

  /** The server's host, port, user and key, with the password (or passphrase) given to this deployable. */
  public void copyToCredentials(@NotNull RemoteCredentialsHolder to) {
    FileTransferConfig config = computeWebServerConfig().getFileTransferConfig();
    to.copyFrom(config);
    // With no credentials given, what was copied from the server's settings stays as it is.
    if (myCredentials == null) return;
    // For a key pair the given password is taken as the key's passphrase.
    if (config.getAuthType() == AuthType.KEY_PAIR) to.setPassphrase(myCredentials.getPasswordAsString());
    else to.setPassword(myCredentials.getPasswordAsString());
  }
}
