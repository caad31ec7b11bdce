package com.intellij.docker.agent;

/** Where the agent connects: the engine's API URL and the folder of its TLS certificates (none: plain). */
public interface DockerAgentConfig {
  String getApiUrl();

  String getCertificatesPath();
}
