package com.intellij.docker.agent.settings;

/** The settings a container is created with, each null where not set. */
public interface DockerAgentContainerConfig {
  String[] getEntrypoint();

  String[] getCommand();

  DockerPortBinding[] getPortBindings();

  /**
   * A Boolean so that null ("not set") stays distinct from false.
   */
  Boolean getPublishAllPorts();

  DockerLink[] getLinks();

  DockerVolumeBinding[] getVolumeBindings();

  DockerEnvVar[] getEnvVars();

  DockerLabel[] getLabels();
}
