package com.intellij.docker.agent.settings;

/** A label of a container. */
public interface DockerLabel {
  String getKey();

  String getValue();
}
