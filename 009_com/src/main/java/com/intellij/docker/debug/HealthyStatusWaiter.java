package com.intellij.docker.debug;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.openapi.util.Condition;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Waits until the running container's HEALTHCHECK reports it healthy (its status reads "Up ... (healthy)").
 */
class HealthyStatusWaiter extends DockerContainerWaiter {
  HealthyStatusWaiter(@NotNull ServerConnection<DockerDeploymentConfiguration> connection, @NotNull Condition<Deployment> matcher) {
    super(connection, matcher);
  }

  @Nullable
  @Override
  protected Boolean isReady(@NotNull Deployment deployment) {
    Boolean deployed = super.isReady(deployment);
    // Until the base check reports deployed, its answer (false or null) stands; health is read
    // only after that.
    if (deployed != Boolean.TRUE) return deployed;
    String status = deployment.getStatusText();
    // No status yet, or the HEALTHCHECK is still starting: null, not decided.
    if (status == null || status.contains("(health: starting)")) return null;
    // A status with neither marker also gives null.
    return status.contains("(healthy)") ? true : status.contains("(unhealthy)") ? false : null;
  }
}
