package com.intellij.docker.agent;

/** Credentials for a registry. */
public interface DockerAuthConfig {
  String getUsername();

  String getPassword();

  String getEmail();

  /**
   * The registry these credentials are for.
   */
  String getServerAddress();
}
