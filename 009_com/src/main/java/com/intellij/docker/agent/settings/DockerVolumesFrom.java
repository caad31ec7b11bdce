package com.intellij.docker.agent.settings;

/** The volumes of another container, mounted too. */
public interface DockerVolumesFrom {
  /**
   * Whether the other container's volumes are mounted read-only here.
   */
  String getContainerId();

  boolean isReadOnly();
}
