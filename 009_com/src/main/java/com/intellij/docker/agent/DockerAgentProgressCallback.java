package com.intellij.docker.agent;

/** Progress of a pull or push. */
public interface DockerAgentProgressCallback {
  /**
   * Called for each status reported; current and total measure that step.
   */
  void step(String status, long current, long total);

  void succeeded(String message);

  void failed(String message);
}
