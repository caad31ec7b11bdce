/*
 * Configures Docker deployments for the remote-server framework. It offers no deployment sources
 * of its own, creates blank configurations, and picks a settings editor based on the source type.
 * Run-configuration naming goes through the overloads that also take the configuration:
 * isGeneratedConfigurationName compares a name with the value from suggestConfigurationName. That
 * value comes from the source type when it is a DockerSingletonDeploymentSourceType, and is
 * otherwise null.
 */
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.deployment.ui.DockerComposeDeploymentEditor;
import com.intellij.docker.deployment.ui.DockerDeploymentEditor;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;
import com.intellij.util.ObjectUtils;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerDeploymentConfigurator
  extends DeploymentConfigurator<DockerDeploymentConfiguration, DockerCloudConfiguration> {
  private final Project myProject;

  public DockerDeploymentConfigurator(Project project) {
    myProject = project;
  }

  /**
   * No deployment sources are offered.
   */
  @Override
  @NotNull
  public List<DeploymentSource> getAvailableDeploymentSources() {
    return Collections.emptyList();
  }

  /**
   * Create a new default deployment configuration.
   */
  @NotNull
  @Override
  public DockerDeploymentConfiguration createDefaultConfiguration(@NotNull DeploymentSource source) {
    return new DockerDeploymentConfiguration();
  }

  /**
   * Create the editor for the deployer configuration.
   */
  @Override
  public SettingsEditor<DockerDeploymentConfiguration> createEditor(@NotNull DeploymentSource source,
                                                                    @NotNull RemoteServer<DockerCloudConfiguration> server) {
    final DeploymentSourceType sourceType = source.getType();
    // Compose sources get the compose editor. Every other source gets the general editor, and its
    // flag is true only when the source type is an image source type.
    return sourceType instanceof DockerComposeDeploymentSourceType
           ? new DockerComposeDeploymentEditor(myProject)
           : new DockerDeploymentEditor(myProject, sourceType instanceof DockerImageDeploymentSourceType);
  }

  /**
   * Naming goes through the overloads that also receive the configuration. Calling this one or the
   * suggestConfigurationName overload below throws UnsupportedOperationException.
   */
  protected final boolean isGeneratedConfigurationName(@NotNull String name, @NotNull DeploymentSource deploymentSource) {
    throw new UnsupportedOperationException("Should not be called");
  }

  @NotNull
  protected final String suggestConfigurationName(@NotNull DeploymentSource deploymentSource) {
    throw new UnsupportedOperationException("Should not be called");
  }

  @Override
  public boolean isGeneratedConfigurationName(@NotNull String name,
                                              @NotNull DeploymentSource deploymentSource,
                                              @NotNull DockerDeploymentConfiguration deploymentConfiguration) {
    final String suggested = suggestConfigurationName(deploymentSource, deploymentConfiguration);
    // When the suggestion is null, equals returns false, so no name counts as generated for
    // sources that suggest nothing.
    return name.equals(suggested);
  }

  @Nullable
  @Override
  public String suggestConfigurationName(@NotNull DeploymentSource deploymentSource, @NotNull DockerDeploymentConfiguration deploymentConfiguration) {
    // tryCast gives null for other source types, which map turns into an empty Optional, so the
    // result is null. A singleton type that keeps the default hook also returns null.
    return Optional.of(deploymentSource.getType())
      .map(o -> ObjectUtils.tryCast(o, DockerSingletonDeploymentSourceType.class))
      .map((type) -> type.suggestConfigurationName(deploymentConfiguration)).orElse(null);
  }
}
