package com.intellij.docker.agent.settings;

/** What inspecting a container gives: the settings it was created with and whether it runs. */
public interface DockerAgentContainerInspection {
  /**
   * The settings as read back from the engine, in the form a container is created with.
   */
  DockerAgentContainerConfig getContainerConfig();

  boolean isRunning();
}
