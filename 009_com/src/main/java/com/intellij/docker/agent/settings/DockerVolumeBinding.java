package com.intellij.docker.agent.settings;

/** A host folder (or named volume) bound at a container path. */
public interface DockerVolumeBinding {
  String getContainerPath();

  String getHostPath();

  boolean isReadOnly();
}
