package com.intellij.docker.debug;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.openapi.util.Condition;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Waits until the deployment the matcher picks is ready, refreshing the connection's deployments now and then.
 */
abstract class DockerContainerWaiter {
  /**
   * Pause between rounds, so the deployments are not recomputed in a tight loop.
   */
  private static final long POLL_MILLIS = 500;

  private final ServerConnection<DockerDeploymentConfiguration> myConnection;
  private final Condition<Deployment> myMatcher;

  DockerContainerWaiter(@NotNull ServerConnection<DockerDeploymentConfiguration> connection, @NotNull Condition<Deployment> matcher) {
    myConnection = connection;
    myMatcher = matcher;
  }

  /** True once the deployment is ready; false when it failed or the time ran out. */
  @NotNull
  Boolean waitForContainer(long timeout, @NotNull TimeUnit unit) {
    // One deadline covers the whole wait, every refresh and pause included.
    long end = System.currentTimeMillis() + unit.toMillis(timeout);
    while (System.currentTimeMillis() < end) {
      CountDownLatch refreshed = new CountDownLatch(1);
      // The callback releases the latch, so the wait below can end as soon as the refresh is
      // reported.
      myConnection.computeDeployments(refreshed::countDown);
      try {
        // Waits at most for the time left; if it times out, the current deployments are still
        // checked.
        refreshed.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        for (Deployment deployment : myConnection.getDeployments()) {
          if (!myMatcher.value(deployment)) continue;
          // The first matching deployment with a decided status gives the answer; undecided ones
          // are passed over.
          Boolean ready = isReady(deployment);
          if (ready != null) return ready;
        }
        // This pause can run past the deadline by up to POLL_MILLIS.
        Thread.sleep(POLL_MILLIS);
      }
      catch (InterruptedException e) {
        // Restores the interrupt flag for the caller and gives up as not ready.
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return false;
  }

  /** Whether the deployment is ready (true), failed (false) or not there yet (null). */
  @Nullable
  protected Boolean isReady(@NotNull Deployment deployment) {
    if (deployment.getStatus() == DeploymentStatus.NOT_DEPLOYED) return false;
    return deployment.getStatus() == DeploymentStatus.DEPLOYED ? true : null;
  }
}
