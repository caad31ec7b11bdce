package com.jetbrains.python.remote;

import org.jetbrains.annotations.NotNull;

/**
 * How a process reaches a remote interpreter over SSH: its credentials.
 */
public class PySshRemoteConnectionData {
  /**
   * The credentials exactly as given; nothing else is held.
   */
  private final PyRemoteSdkCredentials myCredentials;

  public PySshRemoteConnectionData(@NotNull PyRemoteSdkCredentials credentials) {
    myCredentials = credentials;
  }

  @NotNull
  public PyRemoteSdkCredentials getPyRemoteSdkCredentials() { return myCredentials; }
}
