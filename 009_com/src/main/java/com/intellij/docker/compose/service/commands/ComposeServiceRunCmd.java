/*
 * Builds and launches a run of a single compose service, optionally detached, from a fluent
 * command object. The object adds run-only options (skip dependencies, tri-state no-pty, remove,
 * published ports, container name) to the inherited service settings. Every launch path goes
 * through buildRunCommand. It saves open documents, reads the compose files, generates an override
 * configuration for the chosen service, writes it to a temporary file, and passes it after the
 * user's files to the CLI builder. execute hands back a live process handler, while execDetached
 * waits for the detached run and returns its trimmed stdout.
 */
package com.intellij.docker.compose.service.commands;

import com.google.common.collect.ImmutableList;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.cli.DockerComposeRunCliBuilder;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBuilder;
import com.intellij.docker.compose.configuration.util.DockerComposeConfigurationUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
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

public class ComposeServiceRunCmd extends AbstractServiceCmd<ComposeServiceRunCmd> {
  private static final Logger LOG = Logger.getInstance(ComposeServiceRunCmd.class);

  /**
   * Defaults to true, so dependencies are skipped unless withNoDeps(false) is called.
   */
  private boolean myNoDeps = true;
  /**
   * Boxed so that null means "not set"; the value, null included, is handed unchanged to the CLI
   * builder's withNoPty.
   */
  private Boolean myNoPty = null;
  private boolean myRemove = false;
  @Nullable
  private List<DockerComposePort> myPublishPorts;
  @Nullable
  private String myName;

  public ComposeServiceRunCmd(@NotNull RemoteDockerRuntime dockerRuntime) {
    super(dockerRuntime);
  }

  @Override
  @NotNull
  public KillableColoredProcessHandler execute() throws IOException, ExecutionException {
    // The attached launch: the caller receives the handler of the still-running process.
    return execute(false);
  }

  @Override
  @NotNull
  public GeneralCommandLine buildCommandLine() throws IOException {
    // Nothing is started, but buildRunCommand still saves documents and writes a fresh override
    // temp file on each call.
    return buildRunCommand(this, false).buildCommandLine();
  }

  @NotNull
  public String execDetached() throws IOException, ExecutionException {
    KillableColoredProcessHandler processHandler = execute(true);
    // Blocks until the detached command exits, capturing both output streams.
    ProcessOutput processOutput = new CapturingProcessRunner(processHandler).runProcess();
    if (processOutput.checkSuccess(LOG)) {
      // Stdout is trimmed before being returned to the caller.
      return processOutput.getStdout().trim();
    }
    // checkSuccess has already logged through LOG; the captured stderr becomes the exception
    // message.
    throw new ExecutionException(processOutput.getStderr());
  }

  @NotNull
  @Override
  protected ComposeServiceRunCmd getThis() {
    return this;
  }

  @Override
  public CapturingProcessHandler exec() throws IOException, ExecutionException {
    // Goes through buildCommandLine, so this path is never detached.
    return new CapturingProcessHandler(buildCommandLine());
  }

  public boolean isNoDeps() {
    return myNoDeps;
  }

  @NotNull
  public ComposeServiceRunCmd withNoDeps(boolean noDeps) {
    myNoDeps = noDeps;
    return this;
  }

  public Boolean isNoPty() {
    return myNoPty;
  }

  @NotNull
  public ComposeServiceRunCmd withNoPty(Boolean noPty) {
    myNoPty = noPty;
    return this;
  }

  public boolean isRemove() {
    return myRemove;
  }

  @NotNull
  public ComposeServiceRunCmd withRemove(boolean remove) {
    myRemove = remove;
    return this;
  }

  @Nullable
  public List<DockerComposePort> getPublishPorts() {
    return myPublishPorts;
  }

  @NotNull
  public ComposeServiceRunCmd withPublishPorts(@Nullable List<DockerComposePort> publishPorts) {
    myPublishPorts = publishPorts;
    return this;
  }

  @Nullable
  public String getName() {
    return myName;
  }

  @NotNull
  public ComposeServiceRunCmd withName(@Nullable String name) {
    myName = name;
    return this;
  }

  @NotNull
  private KillableColoredProcessHandler execute(boolean detached) throws IOException, ExecutionException {
    return buildRunCommand(this, detached).run();
  }

  @NotNull
  private static DockerComposeRunCliBuilder buildRunCommand(@NotNull ComposeServiceRunCmd cmd, boolean detached) throws IOException {
    // Both checks throw before any side effect, so a misconfigured command neither saves documents
    // nor writes a temp file.
    if (ContainerUtil.isEmpty(cmd.getConfigurationPaths())) {
      throw new IllegalArgumentException("Compose configuration path must be defined");
    }
    if (StringUtil.isEmpty(cmd.getServiceName())) {
      throw new IllegalArgumentException("Compose service name must be defined");
    }

    // invokeAndWait blocks until all editor documents are saved, so the configuration files read
    // next reflect unsaved edits.
    ApplicationManager.getApplication().invokeAndWait(() -> FileDocumentManager.getInstance().saveAllDocuments());
    List<Path> paths = DockerComposeConfigurationUtil.findConfigurationFiles(cmd.getConfigurationPaths());
    // The first file found serves as the main configuration and as the base for the override
    // builder.
    Path mainConfigurationPath = paths.iterator().next();
    Set<String> namedVolumes = ServiceCmdExecUtils.collectNamedVolumes(cmd.getVolumesBinding());
    DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder = ServiceCmdExecUtils
      .createConfigurationBuilder(mainConfigurationPath, namedVolumes);

    // The support check runs only when volumes-from entries are present.
    if (!ArrayUtil.isEmpty(cmd.getVolumesFrom())) {
      ServiceCmdExecUtils.assertVolumesFromOptionSupported(configurationBuilder);
    }
    DockerComposeServiceBuilder<?, ?> serviceBuilder = configurationBuilder.addService(cmd.getServiceName());
    String[] entrypoint = cmd.getEntrypoint();
    if (entrypoint != null) {
      serviceBuilder.withEntrypoint(entrypoint);
    }
    // if no entrypoint is given, clear the service's existing entrypoint
    else {
      serviceBuilder.withEntrypointLine("");
    }

    DockerVolumeBinding[] updatedBindings = cmd.getVolumesBinding();
    // The environment passes through escapeDollarSigns before it enters the override; the bindings
    // passed here are the same array handed to setupSharedVolume.
    serviceBuilder.withCommand(cmd.getCommand())
      .withWorkingDir(cmd.getWorkingDir())
      .withEnvironment(DockerComposeConfigurationUtil.escapeDollarSigns(cmd.getEnvironment()))
      .withVolumesFrom(cmd.getVolumesFrom())
      .withBindVolumes(updatedBindings)
      .withPorts(cmd.getPorts())
      .withUser(cmd.getUser())
      .withRestartPolicy(cmd.getRestartPolicy());

    ServiceCmdExecUtils.setupSharedVolume(configurationBuilder, serviceBuilder, cmd, paths, updatedBindings);

    DockerComposeConfiguration override = configurationBuilder.build();
    // The override exists only as this temporary file, which is added to the file list below.
    File tempFile = ServiceCmdExecUtils.writeDockerComposeOverrideYml(override);

    // The temp file goes last, after the user's files, so compose merges its settings over theirs.
    ImmutableList<Path> configurationPaths = ImmutableList.<Path>builder()
      .addAll(paths)
      .add(tempFile.toPath())
      .build();

    DockerComposeRunCliBuilder builder = DockerComposeCliUtil.buildRunCommand(cmd.getDockerRuntime())
      .withEnvironment(cmd.getEnvs())
      .withFiles(configurationPaths)
      .withDetached(detached)
      .withRemove(cmd.isRemove())
      .withNoDeps(cmd.isNoDeps())
      .withNoPty(cmd.isNoPty())
      .withContainerName(cmd.getName())
      .withPublishPorts(cmd.getPublishPorts())
      .withSubcommandOptions(cmd.getSubcommandOptions());
    // The service name is set last, after all options on the builder.
    return builder.withService(cmd.getServiceName());
  }
}
