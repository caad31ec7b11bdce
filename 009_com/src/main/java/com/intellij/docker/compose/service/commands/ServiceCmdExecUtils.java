/*
 * Helpers for running Docker Compose service commands. They pick an override configuration builder
 * that matches the main compose file's format and wire a shared volume into a service, either
 * through volumes_from or through a pre-populated named volume. They write the built configuration
 * to a temporary override YAML file, and they parse Compose output to get container names and
 * error text. A typical flow passes the builder from createConfigurationBuilder to
 * setupSharedVolume, then writes the configuration built from it with
 * writeDockerComposeOverrideYml.
 */
package com.intellij.docker.compose.service.commands;

import com.google.common.collect.ImmutableSet;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.DockerComposeIntegrationService;
import com.intellij.docker.compose.configuration.beans.DockerComposeConfigurationParser;
import com.intellij.docker.compose.configuration.beans.DockerComposeConfigurationSerializer;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBuilder;
import com.intellij.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1;
import com.intellij.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1Builder;
import com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;
import com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2Builder;
import com.intellij.docker.compose.configuration.beans.v2.DockerComposeServiceV2Builder;
import com.intellij.docker.compose.configuration.util.DockerComposeConfigurationUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServiceCmdExecUtils {
  private static final Logger LOG = Logger.getInstance(ServiceCmdExecUtils.class);

  public static final String EMPTY_COMMAND = "";
  /**
   * Prefix and suffix of the temporary override file name used by
   * createTempDockerComposeOverrideYml.
   */
  private static final String DOCKER_COMPOSE_OVERRIDE = "docker-compose.override.";
  private static final String YML_EXTENSION = ".yml";

  /**
   * Used with matches(), so the whole string must be a single "$docker start <name>" line. The dot
   * does not cross line breaks, so multi-line input yields no match.
   */
  private static final Pattern DOCKER_START_PATTERN = Pattern.compile("\\$docker start (?<name>.+)");
  /**
   * (?s) lets the dots span line breaks, so a multi-line exception message still matches. The
   * greedy body runs up to the last closing quote-and-brace in the text.
   */
  private static final Pattern SERVER_RUNTIME_EXCEPTION_MESSAGE_PATTERN =
    Pattern.compile("(?s).*\\{\"message\":\"(?<body>.*)\"\\}.*");

  /**
   * Names removed by filterDockerEnvs; comparison is exact and case-sensitive.
   */
  private static final ImmutableSet<String> DOCKER_ENV_VARS = ImmutableSet.of("DOCKER_HOST", "DOCKER_TLS_VERIFY", "DOCKER_CERT_PATH");

  /**
   * Command and network mode of the helper service built by setupSharedService, so its container
   * exits at once and gets no network.
   */
  private static final String BIN_TRUE_CMD = "/bin/true";
  private static final String NETWORK_MODE_NONE = "none";

  private ServiceCmdExecUtils() {}

  @NotNull
  public static DockerComposeConfigurationBuilder<?, ?, ?> createConfigurationBuilder(@NotNull final Path mainConfigurationPath,
                                                                                      @NotNull final Collection<String> volumes)
    throws IOException {
    // The visitor chooses the builder class from the class of the parsed main configuration, so
    // the override is written in the same format family as the file it overrides.
    return DockerComposeConfigurationParser.newInstance()
                                           .parseBean(mainConfigurationPath.toString(), true)
                                           .accept(new DockerComposeConfiguration.Visitor<DockerComposeConfigurationBuilder<?, ?, ?>>() {
                                             @Override
                                             public DockerComposeConfigurationV1Builder visit(@NotNull final DockerComposeConfigurationV1 configuration) {
                                               return new DockerComposeConfigurationV1Builder();
                                             }

                                             @Override
                                             public DockerComposeConfigurationV2Builder visit(@NotNull final DockerComposeConfigurationV2 configuration) {
                                               // The version is copied so that setupSharedVolume
                                               // and assertVolumesFromOptionSupported can later
                                               // read it from the builder; each given volume is
                                               // then declared as a top-level named volume.
                                               final DockerComposeConfigurationV2Builder builder =
                                                 new DockerComposeConfigurationV2Builder().withVersion(configuration.getVersion());
                                               for (final String volume : volumes) {
                                                 builder.addVolume(volume);
                                               }
                                               return builder;
                                             }
                                           });
  }

  @NotNull
  public static Set<String> collectNamedVolumes(@Nullable final DockerVolumeBinding[] bindings) {
    // A null array gives an immutable empty set, so callers must not add to the result.
    if (bindings == null) {
      return Collections.emptySet();
    }

    // LinkedHashSet keeps the first-seen order of the bindings and drops repeated names.
    final Set<String> volumes = new LinkedHashSet<>();
    for (final DockerVolumeBinding bind : bindings) {
      final String bindPath = bind.getHostPath();
      // Bindings without a host path are skipped, and only host paths that isNamedVolumeBind
      // accepts are kept.
      if (bindPath != null && DockerComposeConfigurationUtil.isNamedVolumeBind(bindPath)) {
        volumes.add(bindPath);
      }
    }

    return volumes;
  }

  @NotNull
  public static File createTempDockerComposeOverrideYml() throws IOException {
    final File tempDir = new File(PathManager.getTempPath());
    return FileUtil.createTempFile(tempDir, DOCKER_COMPOSE_OVERRIDE, YML_EXTENSION, true);
  }

  @NotNull
  public static String parseServiceContainerName(@NotNull final String stdout) {
    // The container name is taken from the last line of the output.
    final String trimmedStdout = StringUtil.trim(stdout);
    // Taking the larger of the last newline and the last carriage return handles LF, CRLF and CR
    // endings. For "abc\r\nweb_1" the indexes are 4 and 3, so the result is "web_1". With no line
    // break, last is -1 and the whole trimmed text is returned.
    final int last = Math.max(trimmedStdout.lastIndexOf("\n"), trimmedStdout.lastIndexOf("\r"));
    return trimmedStdout.substring(last + 1).trim();
  }

  @Nullable
  public static String parseDockerStartCmd(@NotNull final String s) {
    final Matcher matcher = DOCKER_START_PATTERN.matcher(s);
    if (matcher.matches()) {
      // Text after the single space following "start" is trimmed, so "$docker start   web_1 "
      // yields "web_1".
      return matcher.group("name").trim();
    }

    return null;
  }

  @NotNull
  static Optional<Matcher> matches(@NotNull final String s, @NotNull final Iterable<Pattern> patterns) {
    // Patterns are tried in iteration order and the first whole-string match wins; other patterns
    // are not tried after it.
    for (final Pattern pattern : patterns) {
      final Matcher matcher = pattern.matcher(s);
      if (matcher.matches()) {
        return Optional.of(matcher);
      }
    }

    return Optional.empty();
  }

  @NotNull
  public static ServiceContainers listServiceContainerNames(@NotNull final ProcessOutput dockerComposeProcessOutput) {
    // Only the stderr lines are scanned; stdout appears only in the debug log.
    final Set<String> allServices = new LinkedHashSet<>();

    // These are checked first so that "Creating volume ..." and "Creating network ..." lines are
    // not taken by the broader Creating pattern as container names.
    final List<Pattern> ignorePatterns = Arrays.asList(Pattern.compile("Creating volume \".*\" with .* driver"),
                                                       Pattern.compile("Creating network \".*\" with .* driver"));

    final List<Pattern> upToDatePatterns = Collections.singletonList(Pattern.compile("(?<container>.*) is up-to-date"));

    // For example, "Recreating web_1" adds "web_1"; the greedy group keeps everything after the
    // verb.
    final List<Pattern> patterns =
      Collections.singletonList(Pattern.compile("(?:Starting|Creating|Recreating) (?<container>.+)"));

    final Set<String> upToDateServices = new LinkedHashSet<>();
    // An unmatched line does not fail the parse; it only triggers the debug dump below.
    boolean allErrLinesMatched = true;
    for (final String line : dockerComposeProcessOutput.getStderrLines()) {
      if (StringUtil.isEmpty(line)) {
        continue;
      }

      Optional<Matcher> ignoreMatcher = matches(line, ignorePatterns);
      boolean matched = ignoreMatcher.isPresent();
      if (!matched) {
        final Optional<Matcher> matcher = matches(line, patterns);
        if (matcher.isPresent()) {
          final String serviceContainerName = matcher.get().group("container").trim();
          allServices.add(serviceContainerName);
          matched = true;
        }
      }

      if (!matched) {
        final Optional<Matcher> matcher = matches(line, upToDatePatterns);
        if (matcher.isPresent()) {
          // A line such as "web_1 is up-to-date" puts "web_1" into both sets, so the up-to-date
          // set is always a subset of the full set.
          final String serviceContainerName = matcher.get().group("container").trim();
          allServices.add(serviceContainerName);
          upToDateServices.add(serviceContainerName);
          matched = true;
        }
      }

      if (!matched) {
        allErrLinesMatched = false;
      }
    }

    if (!allErrLinesMatched && LOG.isDebugEnabled()) {
      LOG.debug("Failed to locate container names in every line of Docker Compose output.\nstderr:\n",
                dockerComposeProcessOutput.getStderr(), "\nstdout:\n" + dockerComposeProcessOutput.getStdout());
    }

    return new ServiceContainers(allServices, upToDateServices);
  }

  @NotNull
  public static String extractErrorMessage(@NotNull final ServerRuntimeException e) {
    // A null message falls back to toString().
    String message = e.getMessage();
    if (message == null) {
      message = e.toString();
    }
    else {
      final Matcher matcher = SERVER_RUNTIME_EXCEPTION_MESSAGE_PATTERN.matcher(message);
      // For 'Error {"message":"No such image"}' the result is "No such image"; a message without
      // this shape is returned unchanged.
      message = matcher.matches() ? matcher.group("body") : message;
    }

    return message;
  }

  /**
   * Copies array of DockerEnvs filtering out docker service host environment variables.
   *
   * @param vars gives array of environment variables to filter
   * @return filtered array of DockerEnvs
   */
  @NotNull
  public static DockerEnvVar[] filterDockerEnvs(@NotNull final DockerEnvVar[] vars) {
    return Arrays.stream(vars)
                 .filter(e -> !DOCKER_ENV_VARS.contains(e.getName()))
                 .toArray(DockerEnvVar[]::new);
  }

  @Nullable
  public static String extractHostPath(@NotNull final String volume) {
    // Only paths starting with ".", "~" or "/" are searched from the start for a separator, so a
    // named volume such as "data:/app" gives null.
    int separatorIndex = -1;
    if (volume.startsWith(".") || volume.startsWith("~") || volume.startsWith("/")) {
      separatorIndex = volume.indexOf(':');
    }

    // A colon at index 1 is read as a drive letter, and the search restarts at index 2. For
    // example, "C:\src:/app" gives "C:\src". This check runs second, so it wins when both apply.
    if (volume.length() > 1 && volume.charAt(1) == ':') {
      separatorIndex = volume.indexOf(':', 2);
    }

    // Null means no host path was recognised, either because of the prefix rules or because there
    // is no colon after the path.
    return separatorIndex != -1 ? volume.substring(0, separatorIndex) : null;
  }

  public static void setupSharedVolume(@NotNull final DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder,
                                       @NotNull final DockerComposeServiceBuilder<?, ?> serviceBuilder,
                                       @NotNull final AbstractServiceCmd<?> cmd,
                                       @NotNull final List<Path> configurationPaths,
                                       @Nullable final DockerVolumeBinding[] bindings) {
    // Without a shared volume the builders are left untouched.
    final SharedVolume sharedVolume = cmd.getSharedVolume();
    if (sharedVolume == null) {
      return;
    }

    if (configurationBuilder instanceof DockerComposeConfigurationV1Builder) {
      setupSharedVolumesFrom(serviceBuilder, cmd, sharedVolume);
    }
    else if (configurationBuilder instanceof DockerComposeConfigurationV2Builder) {
      final DockerComposeConfigurationV2Builder configurationV2Builder =
        (DockerComposeConfigurationV2Builder)configurationBuilder;

      final String version = configurationV2Builder.getVersion();
      final String majorVersion = DockerComposeConfigurationParser.getMajorVersion(version);
      // Format 1 and V2 builders whose major version, as computed by getMajorVersion, is "2" use
      // volumes_from. Any other V2 version pre-populates a named volume through the integration
      // service and then binds it into the service.
      if ("2".equals(majorVersion)) {
        setupSharedVolumesFrom(serviceBuilder, cmd, sharedVolume);
      }
      else {
        final RemoteDockerRuntime dockerRuntime = cmd.getDockerRuntime();
        DockerComposeIntegrationService.getInstance()
          .prePopulateSharedVolume(dockerRuntime, configurationPaths, version, sharedVolume, cmd.getEnvs());
        setupSharedServiceVolume(configurationV2Builder, serviceBuilder, bindings, sharedVolume);
      }
    }
    else {
      // Only the two builder families created by createConfigurationBuilder are handled; any other
      // builder type fails here.
      throw new IllegalStateException("Unsupported Docker Compose version");
    }
  }

  /**
   * Format 1 builders and builders of other classes pass silently; only a V2 builder whose major
   * version is not "2" is rejected.
   */
  public static void assertVolumesFromOptionSupported(@NotNull final DockerComposeConfigurationBuilder<?, ?, ?> builder) {
    if (builder instanceof DockerComposeConfigurationV2Builder) {
      final String version = ((DockerComposeConfigurationV2Builder)builder).getVersion();
      final String majorVersion = DockerComposeConfigurationParser.getMajorVersion(version);
      if (!"2".equals(majorVersion)) {
        throw new IllegalArgumentException("Unsupported docker compose configuration version: " + version);
      }
    }
  }

  /**
   * Builds a standalone configuration holding one helper service. The service mounts the shared
   * named volume at the image's volume path, runs /bin/true and has no network, and the named
   * volume is declared at top level.
   */
  @NotNull
  public static DockerComposeConfigurationV2 setupSharedService(@NotNull final String configurationVersion,
                                                                @NotNull final SharedVolume sharedVolume) {
    final DockerComposeConfigurationV2Builder configurationBuilder = new DockerComposeConfigurationV2Builder();
    configurationBuilder.withVersion(configurationVersion);

    if (LOG.isDebugEnabled()) {
      LOG.debug("Create service " + sharedVolume.getServiceName() + " to share " + sharedVolume.getImage() +
                " image volume " + sharedVolume.getVolumePath() + " using named volume " + sharedVolume.getVolumeName());
    }

    // The named volume must be declared at top level for the service bind below to refer to it.
    configurationBuilder.addVolume(sharedVolume.getVolumeName());

    final DockerVolumeBindingImpl binding =
      new DockerVolumeBindingImpl(sharedVolume.getVolumePath(), sharedVolume.getVolumeName(), true);

    final DockerComposeServiceV2Builder helpersServiceBuilder = configurationBuilder.addService(sharedVolume.getServiceName());
    helpersServiceBuilder.withCommand(ServiceCmdExecUtils.BIN_TRUE_CMD)
      .withImage(sharedVolume.getImage())
      .withBindVolumes(new DockerVolumeBinding[]{binding})
      .withNetworkMode(ServiceCmdExecUtils.NETWORK_MODE_NONE);

    return configurationBuilder.build();
  }

  private static void setupSharedServiceVolume(@NotNull final DockerComposeConfigurationV2Builder configurationBuilder,
                                               @NotNull final DockerComposeServiceBuilder<?, ?> serviceBuilder,
                                               @Nullable final DockerVolumeBinding[] bindings,
                                               @NotNull final SharedVolume sharedVolume) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Share " + sharedVolume.getImage() + " image volume " + sharedVolume.getVolumePath() +
                " using named volume " + sharedVolume.getVolumeName());
    }

    // The named volume is declared at top level and its bind is appended after any existing
    // bindings. append copes with null bindings by making a one-element array.
    configurationBuilder.addVolume(sharedVolume.getVolumeName());

    final DockerVolumeBindingImpl binding =
      new DockerVolumeBindingImpl(sharedVolume.getVolumePath(), sharedVolume.getVolumeName(), true);
    serviceBuilder.withBindVolumes(append(bindings, binding, DockerVolumeBinding.class));
  }

  private static void setupSharedVolumesFrom(@NotNull DockerComposeServiceBuilder<?, ?> serviceBuilder,
                                             @NotNull AbstractServiceCmd<?> cmd,
                                             @NotNull SharedVolume sharedVolume) {
    LOG.debug("Using volumes_from to share " + sharedVolume + " container volume " + sharedVolume.getVolumePath());
    // The read-only entry for the shared container is appended after the command's own
    // volumes_from entries.
    serviceBuilder.withVolumesFrom(append(cmd.getVolumesFrom(),
                                          readOnlyVolumesFrom(sharedVolume.getContainer()),
                                          DockerVolumesFrom.class));
  }

  @NotNull
  private static DockerVolumesFrom readOnlyVolumesFrom(@NotNull final String container) {
    // Fixed read-only entry, so the service cannot write into the shared container's volumes.
    return new DockerVolumesFrom() {
      @Override
      public String getContainerId() {
        return container;
      }

      @Override
      public boolean isReadOnly() {
        return true;
      }
    };
  }

  /**
   * componentType is needed because a generic array cannot be created directly. A null src gives a
   * new one-element array; otherwise ArrayUtil.append builds a longer array with the element last.
   * A null element is stored as is.
   */
  @Contract(pure = true)
  @NotNull
  public static <T> T[] append(@Nullable T[] src, @Nullable T element, @NotNull Class<T> componentType) {
    if (src == null) {
      @SuppressWarnings("unchecked") final T[] array = (T[])Array.newInstance(componentType, 1);
      array[0] = element;
      return array;
    }

    final Object[] result = ArrayUtil.append(src, element, componentType);

    //noinspection unchecked
    return (T[])result;
  }

  @NotNull
  public static File writeDockerComposeOverrideYml(@NotNull final DockerComposeConfiguration configuration) throws IOException {
    // Each call creates a new temporary file, and the caller receives its location.
    final File tempFile = createTempDockerComposeOverrideYml();

    final FileWriter output = new FileWriter(tempFile);
    try {
      DockerComposeConfigurationSerializer.newInstance().serialize(output, configuration);
    }
    finally {
      // The writer is closed even when serialization throws; in that case the temporary file stays
      // behind, possibly partly written.
      output.close();
    }

    return tempFile;
  }

  /**
   * Result of listServiceContainerNames; both sets are kept by reference in first-seen order.
   */
  public static class ServiceContainers {
    @NotNull private final Set<String> myAllServices;
    @NotNull private final Set<String> myUpToDateServices;

    public ServiceContainers(@NotNull final Set<String> allServices, @NotNull final Set<String> upToDateServices) {
      myAllServices = allServices;
      myUpToDateServices = upToDateServices;
    }

    @NotNull
    public Set<String> getAllServices() {
      return myAllServices;
    }

    @NotNull
    public Set<String> getUpToDateServices() {
      return myUpToDateServices;
    }
  }
}
