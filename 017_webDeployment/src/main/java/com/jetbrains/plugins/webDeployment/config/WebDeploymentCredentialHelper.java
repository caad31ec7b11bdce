package com.jetbrains.plugins.webDeployment.config;

import com.intellij.remote.RemoteCredentialsHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The passwords and passphrases of servers, kept by server id for as long as the program runs (the user name stays in the
 * server's settings).
 */
public final class WebDeploymentCredentialHelper {
  private static final class Secrets {
    final String password;
    final String passphrase;

    Secrets(@Nullable String password, @Nullable String passphrase) {
      this.password = password;
      this.passphrase = passphrase;
    }
  }

  /**
   * Static and in memory only, so it is shared by all projects and lost on restart.
   * ConcurrentHashMap rejects null keys, so a server whose id is null throws here.
   */
  private static final Map<String, Secrets> ourSecrets = new ConcurrentHashMap<>();

  private WebDeploymentCredentialHelper() {
  }

  /**
   * Stores the password and passphrase of the credentials under the server's id; with save false (or no credentials) forgets
   * the server's.
   */
  public static void saveCredentials(@NotNull WebServerConfig server, boolean save, @Nullable RemoteCredentialsHolder credentials) {
    if (!save || credentials == null) {
      ourSecrets.remove(server.getId());
    }
    else {
      // Replaces the whole entry; a null password or passphrase is stored as null.
      ourSecrets.put(server.getId(), new Secrets(credentials.getPassword(), credentials.getPassphrase()));
    }
  }

  /** Gives the new server (a new id) the old one's stored password and passphrase. */
  public static void copyServerCredentials(@NotNull WebServerConfig from, @NotNull WebServerConfig to) {
    Secrets secrets = ourSecrets.get(from.getId());
    // Both ids share one Secrets. Its fields are final, so a later save for either id replaces the
    // entry rather than changing the other's.
    if (secrets != null) ourSecrets.put(to.getId(), secrets);
  }

  /** Takes over what the old settings format kept for the server, where the store has nothing for it yet. */
  public static void migrateOldCredentials(@NotNull WebServerConfig server, @NotNull OldStorageCredentialProvider provider) {
    String user = provider.getUser(server);
    // Only fills a missing user name; one already in the settings wins.
    if (user != null && server.getFileTransferConfig().getUserName() == null) server.getFileTransferConfig().setUserName(user);
    String password = provider.getPassword(server);
    String passphrase = provider.getPassphrase(server);
    // Never overwrites what the store already has, and adds no entry when the old format kept
    // neither secret.
    if ((password != null || passphrase != null) && !ourSecrets.containsKey(server.getId())) {
      ourSecrets.put(server.getId(), new Secrets(password, passphrase));
    }
  }

  /** The server's host, port, user, key and stored password and passphrase. */
  @NotNull
  public static RemoteCredentialsHolder getRemoteCredentials(@NotNull WebServerConfig server) {
    FileTransferConfig config = server.getFileTransferConfig();
    RemoteCredentialsHolder result = new RemoteCredentialsHolder();
    result.setHost(config.getHost());
    result.setPort(config.getPort());
    result.setUserName(config.getUserName());
    result.setAuthType(config.getAuthType());
    result.setPrivateKeyFile(config.getPrivateKeyFile());
    Secrets secrets = ourSecrets.get(server.getId());
    // With nothing stored, the password and passphrase are left as a new holder has them.
    if (secrets != null) {
      result.setPassword(secrets.password);
      result.setPassphrase(secrets.passphrase);
    }
    return result;
  }
}
