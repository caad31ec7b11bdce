package com.intellij.docker.agent;

/** What a deployment starts from: a Dockerfile (or an archive of its context) to build, or an image to find or pull. */
public enum DockerAgentSourceType {
  /**
   * Handled by name (see sourceType), so renaming a constant changes which stored values match.
   */
  FILE, IMAGE
}
