/*
 * Works out which Compose configuration files to use from paths a user gives. It also derives a
 * project name, tells named volumes apart from host paths in bind sources, and doubles dollar
 * signs. The list form of findConfigurationFiles delegates to the single-path form when its first
 * entry is a folder. That form picks a main file in the folder, adds a sibling override file when
 * one exists, and fails with FileNotFoundException otherwise. Project names come from
 * COMPOSE_PROJECT_NAME or from the folder of the first configuration file, which getDefaultWorkDir
 * supplies. All members are static and hold no mutable state.
 */
package com.intellij.docker.compose.configuration.util;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.FileNotFoundException;
import java.io.IOError;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerComposeConfigurationUtil {
  private static final Logger LOG = Logger.getInstance(DockerComposeConfigurationUtil.class);

  // configuration file names looked up inside a folder, in order of preference
  private static final List<String> DOCKER_COMPOSE_SUPPORTED_FILENAMES = ImmutableList.of("docker-compose.yml", "docker-compose.yaml");

  private static final String DOCKER_COMPOSE_OVERRIDE_FILENAME = "docker-compose.override.yml";

  private static final String DEFAULT_DOCKER_COMPOSE_PROJECT_NAME = "default";

  static final String COMPOSE_PROJECT_NAME_ENV_VAR = "COMPOSE_PROJECT_NAME";

  private DockerComposeConfigurationUtil() {
  }

  @NotNull
  public static List<Path> findConfigurationFiles(@NotNull List<String> configurationPathnames)
    throws FileNotFoundException {
    // The first entry is treated as the main configuration, so an empty list has nothing to
    // resolve.
    if (configurationPathnames.isEmpty()) {
      throw new IllegalArgumentException("Configuration path name list must not be empty");
    }
    final String mainConfigurationPathname = configurationPathnames.get(0);
    // When the first entry is a folder, any further entries are ignored.
    if (Files.isDirectory(Paths.get(mainConfigurationPathname))) {
      return findConfigurationFiles(mainConfigurationPathname);
    } else {
      // The first path is kept even if it does not exist, while later ones are dropped when
      // missing, e.g. ["a.yml", "gone.yml", "b.yml"] with only b.yml present gives [a.yml, b.yml].
      return Stream.of(
        Stream.of(mainConfigurationPathname).map(Paths::get),
        configurationPathnames.stream().skip(1).map(Paths::get).filter(Files::exists)
      ).flatMap(s -> s).collect(Collectors.toList());
    }
  }

  @NotNull
  public static List<Path> findConfigurationFiles(@NotNull String configurationPathname) throws FileNotFoundException {
    Path path = Paths.get(configurationPathname);
    if (Files.isDirectory(path)) {
      ImmutableList.Builder<Path> builder = ImmutableList.builder();
      builder.add(findDockerComposeConfigurationPath(path));

      // The override file is looked up next to the chosen main file, i.e. in the same folder, and
      // is added only if it is a regular file.
      Path overrideConfiguration = builder.build().get(0).resolveSibling(DOCKER_COMPOSE_OVERRIDE_FILENAME);
      if (Files.isRegularFile(overrideConfiguration)) {
        builder.add(overrideConfiguration);
      }

      return builder.build();
    }
    else if (Files.isRegularFile(path)) {
      return Collections.singletonList(path);
    }
    else {
      throw new FileNotFoundException(String.format("Neither folder nor file \"%s\" exists", path));
    }
  }


  @NotNull
  private static Path findDockerComposeConfigurationPath(@NotNull Path folder) throws FileNotFoundException {
    // List order decides ties, so docker-compose.yml wins when both it and docker-compose.yaml
    // exist.
    for (String filename : DOCKER_COMPOSE_SUPPORTED_FILENAMES) {
      Path configurationPath = folder.resolve(filename);
      if (Files.isRegularFile(configurationPath)) {
        return configurationPath;
      }
    }
    throw new FileNotFoundException(String.format(
      "Can't find a suitable configuration file in this directory. Supported filenames: %s", Joiner.on(", ").join(
        DOCKER_COMPOSE_SUPPORTED_FILENAMES)));
  }

  /**
   * Returns the name of the folder containing the given Compose file,
   * or "default" if that folder has no name.
   */
  @NotNull
  public static String getDockerComposeProjectName(@NotNull Path composeFilePath) {
    Path parent = composeFilePath.toAbsolutePath().getParent();
    // E.g. /home/app/docker-compose.yml gives "app"; a file directly under the root has a parent
    // with no file name, so "default" is returned.
    return parent == null || parent.getFileName() == null ? DEFAULT_DOCKER_COMPOSE_PROJECT_NAME : parent.getFileName().toString();
  }

  @Nullable
  static Path getDefaultWorkDir(@NotNull List<Path> configurationFilePaths) {
    Path mainConfigurationFilePath = ContainerUtil.getFirstItem(configurationFilePaths);
    if (mainConfigurationFilePath == null) return null;

    // toAbsolutePath can throw IOError; the fallback uses the raw parent, which is null for a bare
    // name such as "docker-compose.yml".
    try {
      return mainConfigurationFilePath.toAbsolutePath().getParent();
    }
    catch (IOError e) {
      LOG.debug("Failed to get absolute path of Compose configuration file " + mainConfigurationFilePath, e);
      return mainConfigurationFilePath.getParent();
    }
  }

  @Nullable
  public static String getEffectiveDockerComposeProjectName(@NotNull List<Path> configurationFilePaths,
                                                            @Nullable Map<String, String> envs) {
    return getEffectiveDockerComposeProjectName(getDefaultWorkDir(configurationFilePaths), envs);
  }

  @Nullable
  public static String getEffectiveDockerComposeProjectName(@Nullable Path workDir,
                                                            @Nullable Map<String, String> envs) {
    // An explicit COMPOSE_PROJECT_NAME overrides the folder name; null is returned when neither is
    // available.
    String composeProjectName = envs != null ? envs.get(COMPOSE_PROJECT_NAME_ENV_VAR) : null;
    if (composeProjectName != null) return composeProjectName;

    if (workDir != null && workDir.getFileName() != null) {
      return workDir.getFileName().toString();
    }

    return null;
  }

  // a bind source that is not a path (absolute, home-relative or relative) names a volume
  public static boolean isNamedVolumeBind(@NotNull String bindPath) {
    bindPath = bindPath.trim();
    // A blank source is not treated as a volume name.
    if (bindPath.isEmpty()) return false;

    // Only on Windows are drive-style absolute paths such as C:\data recognised; elsewhere just a
    // leading "/", "~" or "." marks a path, so "mydata" is a volume and "./data" is not.
    if (isWindowsAbsolutePath(bindPath)) {
      return false;
    }

    return !bindPath.startsWith("/") && !bindPath.startsWith("~") && !bindPath.startsWith(".");
  }

  private static boolean isWindowsAbsolutePath(@NotNull String path) {
    return SystemInfo.isWindows &&
           FileUtil.isAbsolute(path);
  }

  @Contract("null -> null; !null -> !null")
  public static String escapeDollarSigns(@Nullable String string) {
    // The regex matches a literal "$" and the replacement writes two, e.g. "a$b" becomes "a$$b".
    return string != null ? string.replaceAll("\\$", "\\$\\$") : null;
  }

  @Contract("null -> null; !null -> !null")
  public static Map<String, String> escapeDollarSigns(@Nullable Map<String, String> envs) {
    if (envs == null) return null;
    // Keys and values are both escaped into a new map; doubling every "$" keeps distinct keys
    // distinct.
    return envs.entrySet().stream()
      .collect(Collectors.toMap(entry -> escapeDollarSigns(entry.getKey()), entry -> escapeDollarSigns(entry.getValue())));
  }
}
