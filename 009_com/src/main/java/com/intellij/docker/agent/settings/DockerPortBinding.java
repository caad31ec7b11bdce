package com.intellij.docker.agent.settings;

/** A container port published on the host: the container's port and protocol, the host's address and port. */
public interface DockerPortBinding {
  /**
   * An Integer, so an unset port can be null.
   */
  Integer getContainerPort();

  String getProtocol();

  String getHostIp();

  Integer getHostPort();
}
