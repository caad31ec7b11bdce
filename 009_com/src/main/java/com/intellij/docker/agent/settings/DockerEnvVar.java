package com.intellij.docker.agent.settings;

/** An environment variable (also a build argument). */
public interface DockerEnvVar {
  String getName();

  String getValue();
}
