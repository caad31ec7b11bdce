package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.KillableColoredProcessHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command on a compose service: the compose files, the service, and what the generated override file sets for it (command,
 * entrypoint, working folder, environment, volumes, ports, user, restart policy, a shared volume); the docker-compose process's own
 * environment and extra options.
 */
public abstract class AbstractServiceCmd<T extends AbstractServiceCmd<T>> {
  private final RemoteDockerRuntime myDockerRuntime;
  /**
   * Stored as given, not copied.
   */
  private List<String> myConfigurationPaths;
  private String myServiceName;
  /**
   * One line that compose splits into words; withCommand(String...) builds it with quoting.
   */
  private String myCommand;
  private String[] myEntrypoint;
  private String myWorkingDir;
  private Map<String, String> myEnvironment;
  private DockerVolumeBinding[] myVolumesBinding;
  private DockerVolumesFrom[] myVolumesFrom;
  private List<DockerComposePort> myPorts;
  private String myUser;
  private RestartPolicy myRestartPolicy;
  private Map<String, String> myEnvs;
  private List<String> mySubcommandOptions;
  /**
   * False unless withDetached sets it.
   */
  private boolean myDetached;
  /**
   * Null when no shared volume is used.
   */
  private SharedVolume mySharedVolume;

  protected AbstractServiceCmd(@NotNull RemoteDockerRuntime dockerRuntime) {
    myDockerRuntime = dockerRuntime;
  }

  @NotNull
  protected abstract T getThis();

  /** Starts docker-compose with the command. */
  @NotNull
  public abstract KillableColoredProcessHandler execute() throws IOException, ExecutionException;

  /**
   * The docker-compose command line for this command, without starting a process.
   */
  @NotNull
  public abstract GeneralCommandLine buildCommandLine() throws IOException;

  /** A handler that collects the output of the command. */
  public abstract CapturingProcessHandler exec() throws IOException, ExecutionException;

  @NotNull
  public RemoteDockerRuntime getDockerRuntime() {
    return myDockerRuntime;
  }

  public List<String> getConfigurationPaths() {
    return myConfigurationPaths;
  }

  public T withConfigurationPath(List<String> configurationPaths) {
    myConfigurationPaths = configurationPaths;
    return getThis();
  }

  public String getServiceName() {
    return myServiceName;
  }

  public T withServiceName(String serviceName) {
    myServiceName = serviceName;
    return getThis();
  }

  public String getCommand() {
    return myCommand;
  }

  public T withCommand(String command) {
    myCommand = command;
    return getThis();
  }

  /**
   * The command as its words, written as one line that compose splits back into them, each word as it is (e.g. "a" "b c" "$X" gives
   * a 'b c' '$$X').
   */
  public T withCommand(String... command) {
    myCommand = Arrays.stream(command).map(AbstractServiceCmd::quote).collect(Collectors.joining(" "));
    return getThis();
  }

  /**
   * Words made only of letters, digits, underscore and @%+=:,./- stay bare; any other word is put
   * in single quotes.
   */
  private static String quote(String word) {
    // Inside the quotes "$" is doubled, since compose reads "$$" as a literal "$". Each "'" closes
    // the quote, adds a double-quoted "'" and reopens it: it's gives 'it'"'"'s'.
    return word.matches("[\\w@%+=:,./-]+") ? word : "'" + word.replace("$", "$$").replace("'", "'\"'\"'") + "'";
  }

  @Nullable
  public String[] getEntrypoint() {
    return myEntrypoint;
  }

  public T withEntrypoint(String[] entrypoint) {
    myEntrypoint = entrypoint;
    return getThis();
  }

  public String getWorkingDir() {
    return myWorkingDir;
  }

  public T withWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
    return getThis();
  }

  /** The service's environment (written into the override file). */
  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public T withEnvironment(Map<String, String> environment) {
    myEnvironment = environment;
    return getThis();
  }

  public DockerVolumeBinding[] getVolumesBinding() {
    return myVolumesBinding;
  }

  public T withVolumes(DockerVolumeBinding[] volumesBinding) {
    myVolumesBinding = volumesBinding;
    return getThis();
  }

  public DockerVolumesFrom[] getVolumesFrom() {
    return myVolumesFrom;
  }

  public T withVolumesFrom(DockerVolumesFrom[] volumesFrom) {
    myVolumesFrom = volumesFrom;
    return getThis();
  }

  public List<DockerComposePort> getPorts() {
    return myPorts;
  }

  public T withPorts(List<DockerComposePort> ports) {
    myPorts = ports;
    return getThis();
  }

  public String getUser() {
    return myUser;
  }

  public T withUser(String user) {
    myUser = user;
    return getThis();
  }

  public RestartPolicy getRestartPolicy() {
    return myRestartPolicy;
  }

  public T withRestartPolicy(RestartPolicy restartPolicy) {
    myRestartPolicy = restartPolicy;
    return getThis();
  }

  /** The docker-compose process's environment. */
  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  public T withEnvs(Map<String, String> envs) {
    myEnvs = envs;
    return getThis();
  }

  public List<String> getSubcommandOptions() {
    return mySubcommandOptions;
  }

  public T withSubcommandOptions(List<String> subcommandOptions) {
    mySubcommandOptions = subcommandOptions;
    return getThis();
  }

  public boolean isDetached() {
    return myDetached;
  }

  public T withDetached(boolean detached) {
    myDetached = detached;
    return getThis();
  }

  @Nullable
  public SharedVolume getSharedVolume() {
    return mySharedVolume;
  }

  /**
   * Null means no shared volume.
   */
  public T withSharedVolume(SharedVolume sharedVolume) {
    mySharedVolume = sharedVolume;
    return getThis();
  }
}
