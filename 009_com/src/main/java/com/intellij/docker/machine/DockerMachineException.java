package com.intellij.docker.machine;

/**
 * Docker Machine could not tell what was asked (not found, failed, or answered nothing usable).
 */
public class DockerMachineException extends RuntimeException {
  /**
   * Unchecked: callers of getDockerConnectionInfo are not forced to declare or catch it.
   */
  public DockerMachineException(String message) {
    super(message);
  }
}
