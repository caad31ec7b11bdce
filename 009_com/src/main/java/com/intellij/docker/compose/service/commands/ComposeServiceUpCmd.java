/*
 * Builds and starts a compose "up" for a main service and optionally further services.
 * createBuilder backs execute, buildCommandLine and exec. It validates the settings, generates an
 * override for the main service only, writes it to a temporary file, and appends that file to the
 * configuration list. Unlike the run command, it does not save documents and leaves the entrypoint
 * alone when none is set. It also opens stdin for the service and asks for the main service's exit
 * code on attached runs without custom subcommand options.
 */
package com.intellij.docker.compose.service.commands;

import com.google.common.collect.ImmutableList;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.cli.DockerComposeUpCliBuilder;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBuilder;
import com.intellij.docker.compose.configuration.util.DockerComposeConfigurationUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposeServiceUpCmd extends AbstractServiceCmd<ComposeServiceUpCmd> {
  /**
   * When null, only the main service is started; otherwise this list replaces it.
   */
  @Nullable
  private List<String> myServiceNames;

  public ComposeServiceUpCmd(@NotNull RemoteDockerRuntime dockerRuntime) {
    super(dockerRuntime);
  }

  @Override
  @NotNull
  public KillableColoredProcessHandler execute() throws IOException, ExecutionException {
    // Every call rebuilds the override and writes a new temp file.
    return createBuilder().run();
  }

  @Override
  @NotNull
  public GeneralCommandLine buildCommandLine() throws IOException {
    return createBuilder().buildCommandLine();
  }

  @NotNull
  private DockerComposeUpCliBuilder createBuilder() throws IOException {
    // Both preconditions throw before any file is read or written.
    if (ContainerUtil.isEmpty(getConfigurationPaths())) {
      throw new IllegalArgumentException("Compose configuration path must be defined");
    }
    if (StringUtil.isEmpty(getServiceName())) {
      throw new IllegalArgumentException("Compose service name must be defined");
    }

    List<Path> paths = DockerComposeConfigurationUtil.findConfigurationFiles(getConfigurationPaths());
    // The first file found is the main configuration used as the override base.
    Path mainConfigurationPath = paths.iterator().next();
    Set<String> namedVolumes = ServiceCmdExecUtils.collectNamedVolumes(getVolumesBinding());
    DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder = ServiceCmdExecUtils
      .createConfigurationBuilder(mainConfigurationPath, namedVolumes);

    if (!ArrayUtil.isEmpty(getVolumesFrom())) {
      ServiceCmdExecUtils.assertVolumesFromOptionSupported(configurationBuilder);
    }
    DockerComposeServiceBuilder<?, ?> serviceBuilder = configurationBuilder.addService(getServiceName());
    String[] entrypoint = getEntrypoint();
    // There is no else branch: with no entrypoint given, the override leaves the service's
    // configured entrypoint untouched.
    if (entrypoint != null) {
      serviceBuilder.withEntrypoint(entrypoint);
    }

    serviceBuilder.withCommand(getCommand())
      .withWorkingDir(getWorkingDir())
      .withEnvironment(DockerComposeConfigurationUtil.escapeDollarSigns(getEnvironment()))
      .withVolumesFrom(getVolumesFrom())
      .withBindVolumes(getVolumesBinding())
      .withPorts(getPorts())
      .withUser(getUser())
      .withRestartPolicy(getRestartPolicy())
      .withStdinOpen(true);

    ServiceCmdExecUtils.setupSharedVolume(configurationBuilder, serviceBuilder, this, paths, getVolumesBinding());

    DockerComposeConfiguration override = configurationBuilder.build();
    File tempFile = ServiceCmdExecUtils.writeDockerComposeOverrideYml(override);

    // The user's files come first and the temp override last, so its settings take precedence in
    // compose's merge.
    ImmutableList.Builder<Path> withTempFile = ImmutableList.builder();
    withTempFile.addAll(paths);
    withTempFile.add(tempFile.toPath());
    DockerComposeUpCliBuilder builder = DockerComposeCliUtil.buildUpCommand(getDockerRuntime())
      .withEnvironment(getEnvs())
      .withFiles(withTempFile.build())
      .withSubcommandOptions(getSubcommandOptions())
      .withServices(getEffectiveServices())
      .withDetached(isDetached());
    // Example: with options null and attached, the exit code comes from the main service; setting
    // options, even to an empty value, or detaching skips it.
    if (getSubcommandOptions() == null && !isDetached()) {
      builder.withExitCodeFrom(getServiceName());
    }
    return builder;
  }

  @NotNull
  private String[] getEffectiveServices() {
    List<String> serviceNames = getServiceNames();
    // Example: a null list gives {"web"} for main service "web"; a list ["db","cache"] gives
    // exactly those, and "web" is not added unless listed.
    return serviceNames == null ? new String[]{getServiceName()} : ArrayUtil.toStringArray(serviceNames);
  }

  @NotNull
  @Override
  protected ComposeServiceUpCmd getThis() {
    return this;
  }

  @Override
  public CapturingProcessHandler exec() throws IOException, ExecutionException {
    // This path honours isDetached, unlike the run command's exec.
    return new CapturingProcessHandler(createBuilder().buildCommandLine());
  }

  @Nullable
  public List<String> getServiceNames() {
    return myServiceNames;
  }

  @NotNull
  public ComposeServiceUpCmd withServiceNames(@Nullable List<String> serviceNames) {
    myServiceNames = serviceNames;
    // Returns getThis for fluent chaining with the inherited setters.
    return getThis();
  }
}
