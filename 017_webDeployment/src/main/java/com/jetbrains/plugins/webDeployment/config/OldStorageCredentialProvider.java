package com.jetbrains.plugins.webDeployment.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the credentials an older settings format kept for a server, to move them into the credential store.
 */
public interface OldStorageCredentialProvider {
  /**
   * Null where the old settings held nothing for the server.
   */
  @Nullable
  String getUser(@NotNull WebServerConfig server);

  @Nullable
  String getPassword(@NotNull WebServerConfig server);

  @Nullable
  String getPassphrase(@NotNull WebServerConfig server);
}
