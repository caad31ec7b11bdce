package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import icons.DockerIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deploys an image: found (or pulled) by its tag, then a container runs it.
 */
public class DockerImageDeploymentSourceType extends DockerSingletonDeploymentSourceType {
  public DockerImageDeploymentSourceType() {
    super("docker-image", "Docker Image", DockerIcons.SingleImage);
  }

  @NotNull
  public static DockerImageDeploymentSourceType getInstance() {
    return getInstance(DockerImageDeploymentSourceType.class);
  }

  @Nullable
  @Override
  public String suggestConfigurationName(@NotNull DockerDeploymentConfiguration configuration) {
    // A blank tag gives no suggestion (null), not an empty name.
    return StringUtil.nullize(configuration.getImageTag(), true);
  }

  @NotNull
  @Override
  public String getPresentableDeploymentName(@NotNull DockerDeploymentConfiguration configuration,
                                             @Nullable DockerApplicationRuntime runtime) {
    String tag = configuration.getImageTag();
    return getPresentableContainerNamePiece(configuration, runtime) + " Image: " + (StringUtil.isEmptyOrSpaces(tag) ? NAME_PIECE_UNKNOWN : tag);
  }

  @Override
  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
    // Here the tag names the image to run, so it is required; only its presence is checked, as it
    // may be an ID or a name.
    if (StringUtil.isEmptyOrSpaces(configuration.getImageTag())) {
      throw new RuntimeConfigurationError("Image ID or name not specified");
    }
    // Unlike the Dockerfile source, no tag format check.
    checkContainerNameFormat(configuration);
  }
}
