package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.execution.ParametersListUtil;

import icons.DockerIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deploys a compose file (with the secondary ones): `docker-compose up` of the chosen services, or of all of them. The
 * configuration's run options are the options of `up`.
 */
public class DockerComposeDeploymentSourceType extends DockerSingletonDeploymentSourceType {
  private static final String BUILD_OPTION = "--build";

  public DockerComposeDeploymentSourceType() {
    super("docker-compose.yml", "Docker-compose", DockerIcons.DockerComposeDeploymentSource);
  }

  @NotNull
  public static DockerComposeDeploymentSourceType getInstance() {
    return getInstance(DockerComposeDeploymentSourceType.class);
  }

  /** Whether `up` builds the images first: its options hold --build. */
  public boolean isForceBuild(@NotNull DockerDeploymentConfiguration configuration) {
    String options = configuration.getRunCliOptions();
    // --build must be a whole word after shell-like splitting, so "--no-build" does not count;
    // blank options mean no build.
    return !StringUtil.isEmptyOrSpaces(options) && ParametersListUtil.parse(options).contains(BUILD_OPTION);
  }

  @Nullable
  @Override
  public String suggestConfigurationName(@NotNull DockerDeploymentConfiguration configuration) {
    String path = configuration.getSourceFilePath();
    // A blank path gives no suggestion rather than an empty name.
    return StringUtil.isEmptyOrSpaces(path) ? null : lastTwoSegments(path);
  }

  @NotNull
  @Override
  public String getPresentableDeploymentName(@NotNull DockerDeploymentConfiguration configuration,
                                             @Nullable DockerApplicationRuntime runtime) {
    String path = configuration.getSourceFilePath();
    // A blank path still gives a name, with NAME_PIECE_UNKNOWN in its place.
    return "Compose: " + (StringUtil.isEmptyOrSpaces(path) ? NAME_PIECE_UNKNOWN : lastTwoSegments(path));
  }

  @Override
  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
    // Only the primary file is required; secondary files, services and up options are not checked
    // here.
    if (StringUtil.isEmptyOrSpaces(configuration.getSourceFilePath())) {
      throw new RuntimeConfigurationError("Compose file not specified");
    }
  }
}
