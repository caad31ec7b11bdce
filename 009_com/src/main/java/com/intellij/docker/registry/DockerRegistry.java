package com.intellij.docker.registry;

import com.intellij.docker.agent.DockerAuthConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An image registry the user set up: its address and the account signing in to it.
 */
public class DockerRegistry {
  /**
   * The address is also the server address that getAuthConfig reports.
   */
  private final String myAddress;
  private final String myUsername;
  private final String myPassword;
  private final String myEmail;

  public DockerRegistry(@NotNull String address, @Nullable String username, @Nullable String password, @Nullable String email) {
    myAddress = address;
    myUsername = username;
    myPassword = password;
    myEmail = email;
  }

  @NotNull
  public String getAddress() {
    return myAddress;
  }

  @NotNull
  public DockerAuthConfig getAuthConfig() {
    // Each call gives a new config that reads this registry's fields. Username, password and email
    // may be null.
    return new DockerAuthConfig() {
      @Override
      public String getUsername() {
        return myUsername;
      }

      @Override
      public String getPassword() {
        return myPassword;
      }

      @Override
      public String getEmail() {
        return myEmail;
      }

      @Override
      public String getServerAddress() {
        return myAddress;
      }
    };
  }
}
