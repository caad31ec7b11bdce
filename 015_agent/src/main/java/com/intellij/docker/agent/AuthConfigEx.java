package com.intellij.docker.agent;

import com.github.dockerjava.api.model.AuthConfig;

/** The engine's form of a registry's credentials. */
public class AuthConfigEx extends AuthConfig {
  public AuthConfigEx(DockerAuthConfig config) {
    withUsername(config.getUsername());
    withPassword(config.getPassword());
    withEmail(config.getEmail());
    // The server address becomes the credentials' registry address.
    withRegistryAddress(config.getServerAddress());
  }
}
