package com.intellij.docker;

import com.intellij.docker.deploymentSource.DockerDeploymentConfigurator;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;

import icons.DockerIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The Docker server type: its settings (the engine's API URL), its connector and the configurator of Docker deployments.
 */
public class DockerCloudType extends ServerType<DockerCloudConfiguration> {
  public DockerCloudType() {
    // "docker" is the id this server type is registered under.
    super("docker");
  }

  @NotNull
  public static DockerCloudType getInstance() {
    // Finds the registered instance among the server type extensions instead of making a new one.
    return EP_NAME.findExtension(DockerCloudType.class);
  }

  /** The run configuration type that deploys to Docker servers. */
  @NotNull
  public static ConfigurationType getRunConfigurationType() {
    // The deployment run configuration type bound to this server type.
    return DeployToServerConfigurationType.getInstance(getInstance());
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return "Docker";
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return DockerIcons.Docker;
  }

  @NotNull
  @Override
  public DockerCloudConfiguration createDefaultConfiguration() {
    // A new configuration on each call, holding the default API URL.
    return new DockerCloudConfiguration();
  }

  @NotNull
  @Override
  public DockerDeploymentConfigurator createDeploymentConfigurator(Project project) {
    return new DockerDeploymentConfigurator(project);
  }

  @NotNull
  @Override
  public ServerConnector<?> createConnector(@NotNull DockerCloudConfiguration configuration, @NotNull ServerTaskExecutor asyncTasksExecutor) {
    // A new connector for each configuration, using the given task executor.
    return new DockerConnector(configuration, asyncTasksExecutor);
  }
}
