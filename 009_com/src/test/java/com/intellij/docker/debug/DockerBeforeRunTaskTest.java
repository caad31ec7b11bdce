package com.intellij.docker.debug;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.remoteDebug.RemotePortRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.docker.runtimes.ComposeRuntimesFixture;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Condition;
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.remoteServer.impl.runtime.ServerConnectionImpl;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentImpl;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The step before a run: its stored state, the port forwarding it asks for, and when the container it started counts as ready. */
class DockerBeforeRunTaskTest {
  private static DockerBeforeRunTask task() {
    return task(ProjectManager.getInstance().openProject("project", null));
  }

  private static DockerBeforeRunTask task(Project project) {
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
    unknown.setId("gone");
    unknown.setRemotePort(7);
    stored.setPortMappings(List.of(debug, unknown));
    DockerBeforeRunTask task = task();
    task.loadState(stored);
    assertEquals("-p 5005:6006 -p 8080:8080", task.getCustomOptions());
    DockerBeforeRunTask.State saved = task.getState();
    assertEquals("db", saved.getDockerRunConfigName());
    assertEquals("web", saved.getComposeServiceName());
    assertEquals("run --debug", saved.getCustomCommand());
    assertEquals(1, saved.getPortMappings().size());
    assertEquals("debug", saved.getPortMappings().get(0).getId());
    assertEquals(6006, saved.getPortMappings().get(0).getRemotePort());
  }

  @Test
  void containerIsReadyWhenDeployedAndHealthyWhenItsCheckSaysSo() {
    Deployment deployment = new DeploymentImpl(null, "db", DeploymentStatus.DEPLOYING, null, null);
    DockerContainerWaiter deployed = new DeploymentStatusWaiter(null, d -> true);
    DockerContainerWaiter healthy = new HealthyStatusWaiter(null, d -> true);
    assertNull(deployed.isReady(deployment));
    deployment.setStatus(DeploymentStatus.DEPLOYED, "Up 2 seconds (health: starting)");
    assertTrue(deployed.isReady(deployment));
    assertNull(healthy.isReady(deployment));
    deployment.setStatus(DeploymentStatus.DEPLOYED, "Up 9 seconds (healthy)");
    assertTrue(healthy.isReady(deployment));
    deployment.setStatus(DeploymentStatus.DEPLOYED, "Up 9 seconds (unhealthy)");
    assertFalse(healthy.isReady(deployment));
    deployment.setStatus(DeploymentStatus.NOT_DEPLOYED, "Exited (1)");
    assertFalse(deployed.isReady(deployment));
    assertFalse(healthy.isReady(deployment));
  }

  private static DockerApplicationRuntime webContainer(Project project, Path dir, String stack) throws Exception {
    Path file = Files.createDirectories(dir.resolve(stack)).resolve("docker-compose.yml");
    Files.writeString(file, "services:\n  web:\n    image: nginx\n");
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
    configuration.setSourceFilePath(file.toString());
    return ComposeRuntimesFixture.container(new DeploymentTaskImpl<>(null, configuration, project, null, null), "web");
  }

  @Test
  void composeMatcherPicksTheServiceOfTheDeploymentItStarted(@TempDir Path dir) throws Exception {
    Project project = ProjectManager.getInstance().openProject("project", null);
    DockerBeforeRunTask task = task(project);
    DockerBeforeRunTask.TargetComposeRunConfig target =
      new DockerBeforeRunTask.TargetComposeRunConfig(new DeployToServerRunConfiguration<>(project, null, "stack", DockerCloudType.getInstance(), null), "web");
    task.setTargetRunConfig(target);
    Condition<Deployment> matcher =
      new DockerBeforeRunComposeLauncher(new ExecutionEnvironment(project, null), task, target).getDeploymentMatcher("Compose: b/docker-compose.yml");
    List<Deployment> deployments = new ArrayList<>();
    ServerConnectionImpl<DockerDeploymentConfiguration> connection =
      new ServerConnectionImpl<>(new RemoteServerImpl<>("Docker", DockerCloudType.getInstance(), new DockerCloudConfiguration())) {
        @Override
        public synchronized Collection<Deployment> getDeployments() {
          return deployments;
        }
      };
    DockerApplicationRuntime webA = webContainer(project, dir, "a");
    DockerApplicationRuntime webB = webContainer(project, dir, "b");
    deployments.add(new DeploymentImpl(connection, "Compose: a/docker-compose.yml", DeploymentStatus.DEPLOYED, null, webA.getParent().getParent()));
    deployments.add(new DeploymentImpl(connection, "Compose: b/docker-compose.yml", DeploymentStatus.DEPLOYED, null, webB.getParent().getParent()));
    assertFalse(matcher.value(new DeploymentImpl(connection, "a_web_1", DeploymentStatus.DEPLOYED, null, webA)));
    assertTrue(matcher.value(new DeploymentImpl(connection, "b_web_1", DeploymentStatus.DEPLOYED, null, webB)));
  }

  private static JTable table(Container container) {
    for (Component child : container.getComponents()) {
      JTable found = child instanceof JTable ? (JTable)child : child instanceof Container ? table((Container)child) : null;
      if (found != null) return found;
    }
    return null;
  }

  @Test
  void editedContainerPortReachesTheTaskOnlyThroughApply() {
    Project project = ProjectManager.getInstance().openProject("project", null);
    DockerBeforeRunTask task = task(project);
    DockerBeforeRunTaskUI editor = new DockerBeforeRunTaskUI(project, new RemoteServerRequestAdapterFactory() {
      @Override
      public boolean isApplicable(RunConfiguration configuration) {
        return true;
      }

      @Override
      public RemoteServerRequest createAdapter() {
        return null;
      }

      @Override
      public void bind(RemoteServerRequest request, RunConfiguration configuration) {
      }
    }, task);
    editor.resetFrom();
    table(editor.createUI()).getModel().setValueAt("9000", 1, 2);
    assertEquals("-p 5005:5005 -p 8080:8080", task.getCustomOptions());
    editor.applyTo(task);
    assertEquals("-p 5005:5005 -p 8080:9000", task.getCustomOptions());
  }
}
