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
 * Deploys a Dockerfile: the image is built from it (and only built, when the configuration says so), then a container runs it.
 */
public class DockerFileDeploymentSourceType extends DockerSingletonDeploymentSourceType {
  public DockerFileDeploymentSourceType() {
    super("dockerfile", "Dockerfile", DockerIcons.DockerFile_1);
  }

  @NotNull
  public static DockerFileDeploymentSourceType getInstance() {
    return getInstance(DockerFileDeploymentSourceType.class);
  }

  @Nullable
  @Override
  public String suggestConfigurationName(@NotNull DockerDeploymentConfiguration configuration) {
    String path = configuration.getSourceFilePath();
    return StringUtil.isEmptyOrSpaces(path) ? null : lastTwoSegments(path);
  }

  @NotNull
  @Override
  public String getPresentableDeploymentName(@NotNull DockerDeploymentConfiguration configuration,
                                             @Nullable DockerApplicationRuntime runtime) {
    // A blank path shows NAME_PIECE_UNKNOWN instead.
    String source = StringUtil.isEmptyOrSpaces(configuration.getSourceFilePath())
                    ? NAME_PIECE_UNKNOWN : lastTwoSegments(configuration.getSourceFilePath());
    // A build-only run starts no container, so the name shows the image tag in place of the
    // container piece.
    if (configuration.isBuildOnly()) {
      String tag = configuration.getImageTag();
      return "Image: " + (StringUtil.isEmptyOrSpaces(tag) ? NAME_PIECE_UNKNOWN : tag) + " Dockerfile: " + source;
    }
    return getPresentableContainerNamePiece(configuration, runtime) + " Dockerfile: " + source;
  }

  @Override
  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
    // The Dockerfile is checked first; the tag and container name checks run only once it is set,
    // so this error is the one reported.
    if (StringUtil.isEmptyOrSpaces(configuration.getSourceFilePath())) {
      throw new RuntimeConfigurationError("Dockerfile not specified");
    }
    checkImageTagFormat(configuration);
    checkContainerNameFormat(configuration);
  }
}
