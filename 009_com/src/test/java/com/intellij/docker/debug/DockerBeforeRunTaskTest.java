package com.intellij.docker.debug;

import com.intellij.docker.remoteDebug.RemotePortRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The step before a run: its stored state, the port forwarding it asks for, and when the container it started counts as ready. */
class DockerBeforeRunTaskTest {
  /**
   * Asks for two ports, "debug" on 5005 and "http" on 8080.
   */
  private static DockerBeforeRunTask task() {
    Project project = ProjectManager.getInstance().openProject("project", null);
    return new DockerBeforeRunTask(project, new RemoteServerRequest(new RemotePortRequest("debug", "Debug port", 5005, true),
                                                                    new RemotePortRequest("http", "HTTP", 8080, false)));
  }

  @Test
  void stateKeepsTargetCommandAndChosenPorts() {
    DockerBeforeRunTask.State stored = new DockerBeforeRunTask.State();
    stored.setDockerRunConfigName("db");
    stored.setComposeServiceName("web");
    stored.setCustomCommand("run --debug");
    DockerBeforeRunTask.PortMappingState debug = new DockerBeforeRunTask.PortMappingState();
    debug.setId("debug");
    debug.setRemotePort(6006);
    DockerBeforeRunTask.PortMappingState unknown = new DockerBeforeRunTask.PortMappingState();
    // An id that matches none of the requested ports.
    unknown.setId("gone");
    unknown.setRemotePort(7);
    stored.setPortMappings(List.of(debug, unknown));
    DockerBeforeRunTask task = task();
    task.loadState(stored);
    // Each requested port is followed by its stored remote port ("5005:6006"); "http", with none
    // stored, uses 8080 on both sides.
    assertEquals("-p 5005:6006 -p 8080:8080", task.getCustomOptions());
    DockerBeforeRunTask.State saved = task.getState();
    assertEquals("db", saved.getDockerRunConfigName());
    assertEquals("web", saved.getComposeServiceName());
    assertEquals("run --debug", saved.getCustomCommand());
    // The mapping "gone" is dropped on load, and "http" had no stored choice, so only "debug" is
    // saved.
    assertEquals(1, saved.getPortMappings().size());
    assertEquals("debug", saved.getPortMappings().get(0).getId());
    assertEquals(6006, saved.getPortMappings().get(0).getRemotePort());
  }

  @Test
  void containerIsReadyWhenDeployedAndHealthyWhenItsCheckSaysSo() {
    // The deployment starts out as deploying.
    Deployment deployment = new DeploymentImpl(null, "db", DeploymentStatus.DEPLOYING, null, null);
    DockerContainerWaiter deployed = new DeploymentStatusWaiter(null, d -> true);
    DockerContainerWaiter healthy = new HealthyStatusWaiter(null, d -> true);
    // Null while it is still deploying: neither ready nor failed yet.
    assertNull(deployed.isReady(deployment));
    deployment.setStatus(DeploymentStatus.DEPLOYED, "Up 2 seconds (health: starting)");
    assertTrue(deployed.isReady(deployment));
    // While the health check is "starting", the container is deployed but the health waiter still
    // has no answer.
    assertNull(healthy.isReady(deployment));
    deployment.setStatus(DeploymentStatus.DEPLOYED, "Up 9 seconds (healthy)");
    assertTrue(healthy.isReady(deployment));
    deployment.setStatus(DeploymentStatus.DEPLOYED, "Up 9 seconds (unhealthy)");
    // "unhealthy", and a container that is no longer deployed, give a definite false.
    assertFalse(healthy.isReady(deployment));
    deployment.setStatus(DeploymentStatus.NOT_DEPLOYED, "Exited (1)");
    assertFalse(deployed.isReady(deployment));
    assertFalse(healthy.isReady(deployment));
  }
}
