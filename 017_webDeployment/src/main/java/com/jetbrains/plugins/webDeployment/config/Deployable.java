package com.jetbrains.plugins.webDeployment.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A server as transfers see it: its identity and the settings they need, taken from a server configuration.
 */
public interface Deployable extends Mappable, Cloneable {
  @NotNull
  static Deployable create(@NotNull WebServerConfig server) {
    return new ServerDeployable(server);
  }

  String getId();

  String getName();

  boolean needsTransfer();

  /** The fast checks of the connection settings; null when nothing is wrong. */
  @Nullable
  String validateFastInternal();

  @NotNull
  AdvancedOptionsConfig.AccurateTimestamps getAccurateTimestamps();

  /** A copy of the server configuration behind this. */
  @NotNull
  WebServerConfig computeWebServerConfig();

  @NotNull
  String getPresentablePath(@NotNull WebServerConfig.RemotePath path);

  /**
   * ServerDeployable copies its server too, so a clone can be changed independently.
   */
  Deployable clone();

  /**
   * Takes the password (for a key pair: the passphrase) of the credentials for signing in to the server; with save they are kept
   * with the server's secrets (memoryOnly: for this run only), else only by this deployable.
   */
  default void setCredentials(@NotNull com.intellij.credentialStore.Credentials credentials, boolean memoryOnly, boolean save,
                              boolean updateUserName) {
  }

  /** The deployable of a server configuration. */
  class ServerDeployable implements Deployable {
    private WebServerConfig myServer;

    public ServerDeployable(@NotNull WebServerConfig server) {
      myServer = server;
    }

    @Override public String getId() { return myServer.getId(); }
    @Override public String getName() { return myServer.getName(); }
    @Override public boolean needsTransfer() { return myServer.needsTransfer(); }
    @Override public String validateFastInternal() { return myServer.getFileTransferConfig().validateFast(); }

    @NotNull
    @Override
    public AdvancedOptionsConfig.AccurateTimestamps getAccurateTimestamps() {
      return myServer.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps();
    }

    /**
     * Returns a new copy on every call, so changing the result leaves this deployable's server as
     * it was.
     */
    @NotNull
    @Override
    public WebServerConfig computeWebServerConfig() { return myServer.clone(); }

    /**
     * Nothing happens unless save is set. For a key-pair server the password is stored as the
     * passphrase. With updateUserName, this deployable's own server takes the new user name before
     * the secrets are stored.
     */
    @Override
    public void setCredentials(@NotNull com.intellij.credentialStore.Credentials credentials, boolean memoryOnly, boolean save,
                               boolean updateUserName) {
      if (!save) return;
      com.intellij.remote.RemoteCredentialsHolder secrets = new com.intellij.remote.RemoteCredentialsHolder();
      if (myServer.getFileTransferConfig().getAuthType() == com.intellij.remote.AuthType.KEY_PAIR) secrets.setPassphrase(credentials.getPasswordAsString());
      else secrets.setPassword(credentials.getPasswordAsString());
      if (updateUserName) myServer.getFileTransferConfig().setUserName(credentials.getUserName());
      WebDeploymentCredentialHelper.saveCredentials(myServer, true, secrets);
    }

    @NotNull
    @Override
    public String getPresentablePath(@NotNull WebServerConfig.RemotePath path) { return myServer.getPresentablePath(path); }

    @Override
    public ServerDeployable clone() {
      try {
        // super.clone copies only the reference, so the server is copied next to keep the clone
        // from sharing it.
        ServerDeployable clone = (ServerDeployable)super.clone();
        clone.myServer = myServer.clone();
        return clone;
      }
      catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    }

    /**
     * Deployables over equal servers are equal, and hashCode follows the server's, so the two stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) { return o instanceof ServerDeployable && ((ServerDeployable)o).myServer.equals(myServer); }

    @Override
    public int hashCode() { return myServer.hashCode(); }

    @Override
    public String toString() { return myServer.toString(); }
  }
}
