package com.intellij.docker.agent;

/** An application made by deploying a deployment config: builds or finds the image, then creates and starts its container. */
public interface DockerAgentDeployment extends DockerAgentApplication {
  /**
   * The result names the image, and the containers that were removed or created, if any.
   */
  DockerAgentApplication.ContainerUpdateResult deploy();
}
