/*
 * Base for Docker deployment source types that supplies naming hooks and validation helpers for
 * subclasses to call from checkDeploymentConfiguration. The image-tag and container-name checks
 * skip blank values. On bad input they throw a RuntimeConfigurationWarning, which may carry a
 * quick fix that writes a corrected value back into the configuration. Other helpers build pieces
 * of presentable names: a container name or "<unknown>", and the last two segments of a path.
 */
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.agent.DockerRepoTag;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType;

import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DockerSingletonDeploymentSourceType extends SingletonDeploymentSourceType {
  /**
   * A container name must start with a letter or digit, followed by any number of letters, digits,
   * underscores, dots or dashes.
   */
  private static final Pattern CONTAINER_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9][a-zA-Z0-9_.-]*");

  @Nls protected static final String NAME_PIECE_UNKNOWN = "<unknown>";

  protected DockerSingletonDeploymentSourceType(@NotNull String id, @Nls @NotNull String presentableName, @NotNull Icon icon) {
    super(id, presentableName, icon);
  }

  /**
   * The default null makes the configurator treat no name as generated.
   */
  @Nullable
  public String suggestConfigurationName(@NotNull DockerDeploymentConfiguration configuration) {
    return null;
  }

  /**
   * Get presentable deployment name for run config name.
   *
   * @param configuration configuration
   * @param runtime       optional runtime if configuration refers to running one
   */
  @NotNull
  public abstract String getPresentableDeploymentName(@NotNull DockerDeploymentConfiguration configuration,
                                                      @Nullable DockerApplicationRuntime runtime);

  @NotNull
  public static String getPresentableContainerNamePiece(@NotNull DockerDeploymentConfiguration configuration,
                                                        @Nullable DockerApplicationRuntime runtime) {
    // A running runtime's container name takes precedence over the configured one. An empty result
    // becomes "<unknown>".
    final String containerName = runtime != null
                                 ? runtime.getContainerName()
                                 : configuration.getContainerName();
    return StringUtil.isEmpty(containerName) ? NAME_PIECE_UNKNOWN : containerName;
  }

  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
  }

  protected static void checkImageTagFormat(@NotNull DockerDeploymentConfiguration configuration) throws RuntimeConfigurationException {
    final String imageTag = configuration.getImageTag();
    if (StringUtil.isEmptyOrSpaces(imageTag)) return;
    final DockerRepoTag parsedTag = DockerRepoTag.fromString(imageTag);
    // The tag is cloned so that parsedTag stays unchanged for the comparison below.
    final DockerRepoTag fixedTag = parsedTag.clone();
    if (fixedTag.getNamespace() != null) {
      fixedTag.setNamespace(lowerCaseWithoutBadPunctuation(fixedTag.getNamespace()));
    }
    // For example, a repository named "My Repo" becomes "my_repo".
    fixedTag.setRepository(lowerCaseWithoutBadPunctuation(fixedTag.getSimpleRepositoryName()));
    // An empty tag is cleared to null before the two references are compared.
    if (fixedTag.getTagNotNull().isEmpty()) {
      fixedTag.setTag(null);
    }
    // The warning is raised only when normalizing changed the reference. Its quick fix stores the
    // normalized reference.
    if (!parsedTag.getFullyQualifiedReference().equals(fixedTag.getFullyQualifiedReference())) {
      throw new RuntimeConfigurationWarning(DockerBundle.getText("SingletonDeploymentSourceType.error.image.tag.format"),
                                            () -> configuration.setImageTag(fixedTag.getFullyQualifiedReference()));
    }
  }

  private static String lowerCaseWithoutBadPunctuation(@NotNull String piece) {
    // Locale.ENGLISH keeps lowercasing independent of the default locale. Colons and spaces both
    // become underscores.
    return piece.toLowerCase(Locale.ENGLISH).replaceAll("[: ]", "_");
  }

  protected static void checkContainerNameFormat(@NotNull DockerDeploymentConfiguration configuration) throws RuntimeConfigurationException {
    final String containerName = configuration.getContainerName();
    if (StringUtil.isEmptyOrSpaces(containerName)) {
      return;
    }

    // Trimming first means that surrounding whitespace alone never triggers the warning.
    final String trimmedName = containerName.trim();
    if (!CONTAINER_NAME_PATTERN.matcher(trimmedName).matches()) {
      // Tracing " -my app! ": it trims to "-my app!", the leading "-" is dropped, and the run of
      // disallowed characters becomes one underscore each, giving "my_app_".
      final String fixedName = trimmedName
        .replaceAll("^[^a-zA-Z0-9]+", "")
        .replaceAll("[^a-zA-Z0-9_.-]+", "_");
      final RuntimeConfigurationWarning exception =
        new RuntimeConfigurationWarning(DockerBundle.getText("SingletonDeploymentSourceType.error.container.name.format"));
      // If nothing valid is left, as with "!!!" which becomes an empty string, the warning is
      // thrown without a quick fix.
      if (!fixedName.isEmpty() && CONTAINER_NAME_PATTERN.matcher(fixedName).matches()) {
        exception.setQuickFix(() -> configuration.setContainerName(fixedName));
      }
      throw exception;
    }
  }

  @NotNull
  protected static String lastTwoSegments(@NotNull String systemIndependentPath) {
    String SEPARATOR = "/";
    final int lastSegmentStart = systemIndependentPath.lastIndexOf(SEPARATOR);
    // A path with no slash, or with only a slash at index 0, is returned whole, so "/a" stays
    // "/a".
    if (lastSegmentStart <= 0) {
      return systemIndependentPath;
    }
    // For "x/y/z", the last slash is at 3 and the one before it at 1, giving "y/z". For "a/b"
    // there is no earlier slash, so the whole path is returned.
    final int nextToLast = systemIndependentPath.lastIndexOf(SEPARATOR, lastSegmentStart - 1);
    final String s = nextToLast < 0 ? systemIndependentPath : systemIndependentPath.substring(
      nextToLast + SEPARATOR.length());
    return s;
  }
}
