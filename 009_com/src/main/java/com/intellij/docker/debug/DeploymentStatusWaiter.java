package com.intellij.docker.debug;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.openapi.util.Condition;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Waits until the container is deployed (running).
 */
class DeploymentStatusWaiter extends DockerContainerWaiter {
  /**
   * Uses the base readiness test: deployed means ready, not deployed means failed, and any other
   * status keeps waiting.
   */
  DeploymentStatusWaiter(@NotNull ServerConnection<DockerDeploymentConfiguration> connection, @NotNull Condition<Deployment> matcher) {
    super(connection, matcher);
  }
}
