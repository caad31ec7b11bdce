/*
 * Keeps, ahead of a debug run, a Docker target (a whole container run configuration or one Compose
 * service), a command and the port mappings of a RemoteServerRequest. The target sits behind a
 * proxy: when restored from XML state it holds only the run configuration name and service name,
 * and it looks up the run configuration through RunManager on first use; when set directly it
 * wraps an already built target. getState and loadState round-trip the target names, the custom
 * command, the health-check flag and the remote ports. The command to run is the custom command if
 * one is set, otherwise the target's base command rewritten by the host debug configuration's
 * adapter factory.
 */
package com.intellij.docker.debug;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeCommand;
import com.intellij.docker.remoteDebug.RemotePortRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.util.ObjectUtils;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerBeforeRunTask extends BeforeRunTask<DockerBeforeRunTask> implements PersistentStateComponent<DockerBeforeRunTask.State> {
  private final Project myProject;
  private final RemoteServerRequest myRequest;
  /**
   * Null until setTargetRunConfig or loadState is called; read only through getTargetRunConfig so
   * that name-based lookup happens lazily.
   */
  private TargetRunConfigProxy myTargetRunConfig;
  /**
   * Takes precedence over the derived command in getAdjustedCommand unless it is empty or
   * whitespace-only.
   */
  private String myCustomCommand;
  private boolean myWaitForHealthCheck;

  public DockerBeforeRunTask(@NotNull Project project, @NotNull RemoteServerRequest request) {
    super(DockerBeforeRunTaskProvider.ID);
    myProject = project;
    myRequest = request;
  }

  /**
   * Even a null target is wrapped in a proxy marked as resolved, so no name lookup follows and
   * getTargetRunConfig returns null.
   */
  public void setTargetRunConfig(@Nullable TargetRunConfig targetRunConfig) {
    myTargetRunConfig = new TargetRunConfigProxy(targetRunConfig);
  }

  public void setCustomCommand(String customCommand) {
    myCustomCommand = customCommand;
  }

  public String getCustomCommand() {
    return myCustomCommand;
  }

  /**
   * Returns the custom command if set, otherwise a command based on the command of the target run configuration,
   * adjusted for the provided <em>hostDebugConfig</em>
   *
   * @param hostDebugConfig the run configuration used to find the request adapter factory
   * @return the adjusted command, or null if it couldn't be adjusted
   * @see TargetRunConfig#getBaseCommand()
   */
  public @Nullable String getAdjustedCommand(@NotNull RunConfiguration hostDebugConfig) {
    if (!StringUtil.isEmptyOrSpaces(myCustomCommand)) {
      return myCustomCommand;
    }

    TargetRunConfig targetRunConfig = getTargetRunConfig();
    // The factory is chosen by the host debug configuration; if there is no factory or no target,
    // no command can be derived and null is returned.
    RemoteServerRequestAdapterFactory adapterFactory = RemoteServerRequestAdapterFactory.findAdapterFactory(hostDebugConfig);
    if (targetRunConfig != null && adapterFactory != null) {
      return targetRunConfig.getAutoAdjustedCommand(adapterFactory, getRequest());
    }
    return null;
  }

  /**
   * Each port request becomes one option built from its local and effective remote port, e.g.
   * local 5005 and remote 5005 give "-p 5005:5005"; options are space-separated, and no requests
   * give an empty string.
   */
  public String getCustomOptions() {
    return Stream.of(myRequest.getPortRequests())
      .map(pm -> "-p " + pm.getLocalPort() + ":" + pm.getEffectiveRemotePort())
      .collect(Collectors.joining(" "));
  }

  public boolean isWaitForHealthCheck() {
    return myWaitForHealthCheck;
  }

  public void setWaitForHealthCheck(boolean waitForHealthCheck) {
    myWaitForHealthCheck = waitForHealthCheck;
  }

  /**
   * The list is a copy, so adding or removing entries leaves the request's own array alone, though
   * the RemotePortRequest objects are shared.
   */
  public List<RemotePortRequest> getPortMappings() {
    return new ArrayList<>(Arrays.asList(myRequest.getPortRequests()));
  }

  public @Nullable TargetRunConfig getTargetRunConfig() {
    // For a proxy built from state, each call retries the RunManager lookup until one succeeds.
    return myTargetRunConfig == null ? null : myTargetRunConfig.resolve(myProject);
  }

  public @Nullable DeployToServerRunConfiguration<?, ?> getDockerRunConfig() {
    TargetRunConfig targetRunConfig = getTargetRunConfig();
    return targetRunConfig == null ? null : targetRunConfig.getDockerRunConfig();
  }

  public @NotNull RemoteServerRequest getRequest() {
    return myRequest;
  }

  public boolean isForComposeService(@NotNull String serviceName) {
    TargetRunConfig targetRunConfig = getTargetRunConfig();
    // Only a Compose target can match; container targets and a missing target give false.
    return targetRunConfig instanceof TargetComposeRunConfig && ((TargetComposeRunConfig)targetRunConfig).isForComposeService(serviceName);
  }

  /**
   * True only when the target's run configuration has a deployment source of exactly this type
   * (compared by identity) and its deployment configuration refers to the same file.
   */
  public boolean isForSourceFileAndType(@NotNull VirtualFile file, @NotNull SingletonDeploymentSourceType dockerSourceType) {
    DeployToServerRunConfiguration dockerRunConfig = getDockerRunConfig();
    if (dockerRunConfig == null) return false;
    DeploymentSource source = dockerRunConfig.getDeploymentSource();
    if (source == null || source.getType() != dockerSourceType) return false;
    // The cast requires the deployment configuration of the run configuration to be a
    // DockerDeploymentConfiguration.
    DockerDeploymentConfiguration configuration = (DockerDeploymentConfiguration)dockerRunConfig.getDeploymentConfiguration();
    if (configuration == null) return false;
    return DockerDeploymentConfiguration.ProjectAwareHelper.isForSameFile(myProject, configuration, file);
  }

  @Override
  public @NotNull State getState() {
    State state = new State();
    state.setCustomCommand(myCustomCommand);
    state.setWaitForHealthCheck(myWaitForHealthCheck);
    // With no target set, the run-config and compose-service attributes stay null in the saved
    // state.
    if (myTargetRunConfig != null) {
      myTargetRunConfig.saveToState(state);
    }
    List<PortMappingState> ports = new ArrayList<>();
    for (final RemotePortRequest nextPort : myRequest.getPortRequests()) {
      // A remote port of -1 counts as unset: it is the PortMappingState default and loadState
      // ignores it, so only ports with a real remote port are written.
      if (nextPort.getRemotePort() != -1) {
        final PortMappingState nextPortState = new PortMappingState();
        nextPortState.setId(nextPort.getId());
        nextPortState.setRemotePort(nextPort.getRemotePort());
        ports.add(nextPortState);
      }
    }
    state.setPortMappings(ports);
    return state;
  }

  @Override
  public void loadState(@NotNull State state) {
    // The target is replaced by an unresolved proxy holding only the saved names; the run
    // configuration is looked up later, on first getTargetRunConfig.
    myTargetRunConfig = new TargetRunConfigProxy(state);
    myCustomCommand = state.getCustomCommand();
    myWaitForHealthCheck = state.isWaitForHealthCheck();
    // A missing port list is treated as empty.
    for (PortMappingState nextPortState : Optional.ofNullable(state.getPortMappings()).orElse(Collections.emptyList())) {
      String id = nextPortState.getId();
      int remotePort = nextPortState.getRemotePort();
      // Entries with no id or with port -1 are skipped, ids not found in the request are ignored,
      // and requests not mentioned in the state keep their current remote port.
      if (id != null && remotePort != -1) {
        RemotePortRequest portRequest = myRequest.findPortRequest(id);
        if (portRequest != null) {
          portRequest.setRemotePort(remotePort);
        }
      }
    }
  }

  /**
   * Persisted form of the task, mapped to XML through the xmlb annotations: attributes run-config,
   * command, compose-service and healthcheck, plus a collection of port elements.
   */
  public static class State {
    private String myDockerRunConfigName;
    private String myCustomCommand;
    private String myComposeServiceName;
    private boolean myWaitForHealthCheck;
    private List<PortMappingState> myPortMappings = new ArrayList<>();

    @Attribute("run-config")
    public void setDockerRunConfigName(String name) {
      myDockerRunConfigName = name;
    }

    @Attribute("command")
    public void setCustomCommand(String customCommand) {
      myCustomCommand = customCommand;
    }

    public String getCustomCommand() {
      return myCustomCommand;
    }

    @Attribute("compose-service")
    public void setComposeServiceName(String composeServiceName) {
      myComposeServiceName = composeServiceName;
    }

    public String getComposeServiceName() {
      return myComposeServiceName;
    }

    @Attribute("healthcheck")
    public void setWaitForHealthCheck(boolean waitForHealthCheck) {
      myWaitForHealthCheck = waitForHealthCheck;
    }

    public boolean isWaitForHealthCheck() {
      return myWaitForHealthCheck;
    }

    public String getDockerRunConfigName() {
      return myDockerRunConfigName;
    }

    @XCollection
    public List<PortMappingState> getPortMappings() {
      return myPortMappings;
    }

    public void setPortMappings(List<PortMappingState> portMappings) {
      myPortMappings = portMappings;
    }
  }

  @Tag("port")
  public static class PortMappingState {
    private String myId;
    /**
     * -1 stands for no remote port and is what getState and loadState check against.
     */
    private int myRemotePort = -1;

    @Attribute("id")
    public String getId() {
      return myId;
    }

    public void setId(String id) {
      myId = id;
    }

    @Attribute("remote")
    public int getRemotePort() {
      return myRemotePort;
    }

    public void setRemotePort(int remotePort) {
      myRemotePort = remotePort;
    }
  }

  /**
   * Wraps the Docker run configuration a task targets; subclasses decide how the launcher is
   * created and where the base command comes from.
   */
  public static abstract class TargetRunConfig {
    private final DeployToServerRunConfiguration<?, ?> myRunConfig;

    TargetRunConfig(@NotNull DeployToServerRunConfiguration<?, ?> runConfig) {
      myRunConfig = runConfig;
    }


    public @NotNull DeployToServerRunConfiguration<?, ?> getDockerRunConfig() {
      return myRunConfig;
    }

    /**
     * Only the run configuration name is saved, and TargetRunConfigProxy later finds the
     * configuration again by this name; subclasses add their own attributes.
     */
    public void saveToState(@NotNull State state) {
      state.setDockerRunConfigName(myRunConfig.getName());
    }

    abstract public @NotNull DockerBeforeRunTaskLauncherBase createLauncher(@NotNull ExecutionEnvironment env,
                                                                            @NotNull DockerBeforeRunTask task);

    /**
     * @return the non-adjusted command of the target run configuration
     * @see #getAutoAdjustedCommand(RemoteServerRequestAdapterFactory, RemoteServerRequest)
     */
    public abstract @Nullable String getBaseCommand();

    /**
     * @return a command based on {@link #getBaseCommand()}, adjusted for the request if the adapter factory recognizes it,
     *         or null if there is no base command
     */
    public @Nullable String getAutoAdjustedCommand(@NotNull RemoteServerRequestAdapterFactory adapterFactory,
                                                   @NotNull RemoteServerRequest request) {
      String baseCommand = getBaseCommand();
      if (baseCommand == null) {
        return null;
      }

      // The recognized adjuster is used only if it understands the request and can adjust this
      // exact command; otherwise the NULL adjuster is used.
      RemoteServerRequestAdapterFactory.CommandLineAdjuster commandAdjuster =
        Optional.ofNullable(adapterFactory.recognizeCommandLine(baseCommand))
          .filter(adjuster -> adjuster.understandsRequest(request))
          .filter(adjuster -> adjuster.canAdjust(baseCommand))
          .orElse(RemoteServerRequestAdapterFactory.CommandLineAdjuster.NULL);
      return commandAdjuster.adjust(baseCommand, request);
    }
  }

  /**
   * Defers the lookup of a target named in saved state until a Project is available, and remembers
   * the result.
   */
  private static class TargetRunConfigProxy {
    private final String myRunConfigName;
    private final String myServiceName;

    /**
     * Kept apart from myResolvedInstance because a target set explicitly to null must count as
     * resolved, while a failed lookup must not.
     */
    private boolean myHasResolvedInstance;
    private TargetRunConfig myResolvedInstance;

    TargetRunConfigProxy(@NotNull State state) {
      myRunConfigName = state.getDockerRunConfigName();
      myServiceName = state.getComposeServiceName();
    }

    TargetRunConfigProxy(@Nullable TargetRunConfig resolvedInstance) {
      myRunConfigName = null;
      myServiceName = null;
      myResolvedInstance = resolvedInstance;
      myHasResolvedInstance = true;
    }

    public TargetRunConfig resolve(@NotNull Project project) {
      if (myHasResolvedInstance) {
        return myResolvedInstance;
      }

      if (myResolvedInstance == null) {
        myResolvedInstance = doResolve(project);
        // A failed lookup leaves the flag false, so the next call tries again, for example after
        // the run configuration has been created.
        myHasResolvedInstance = myResolvedInstance != null;
      }

      return myResolvedInstance;
    }

    public void saveToState(@NotNull State state) {
      // An unresolved proxy writes back the names it was loaded with, so saving without resolving
      // keeps them intact.
      if (myResolvedInstance == null) {
        state.setDockerRunConfigName(myRunConfigName);
        state.setComposeServiceName(myServiceName);
      }
      else {
        myResolvedInstance.saveToState(state);
      }
    }

    private @Nullable TargetRunConfig doResolve(@NotNull Project project) {
      // State without a run configuration name has no target.
      if (myRunConfigName == null) {
        return null;
      }

      DeployToServerRunConfiguration<?, ?> runConfig = findDockerRunConfig(project, myRunConfigName);
      if (runConfig == null) {
        return null;
      }

      // An empty or whitespace-only service name selects the whole container; any other name
      // selects that Compose service.
      return StringUtil.isEmptyOrSpaces(myServiceName) ?
             new TargetContainerRunConfig(runConfig) :
             new TargetComposeRunConfig(runConfig, myServiceName);

    }

    private static @Nullable DeployToServerRunConfiguration<?, ?> findDockerRunConfig(@NotNull Project project, @NotNull String name) {
      RunManager runManager = RunManager.getInstance(project);
      // Searched by the Docker run configuration type and name; a match that is not a
      // DeployToServerRunConfiguration gives null.
      return Optional.ofNullable(runManager.findConfigurationByTypeAndName(DockerCloudType.getRunConfigurationType(), name))
        .map(RunnerAndConfigurationSettings::getConfiguration)
        .map(o -> ObjectUtils.tryCast(o, DeployToServerRunConfiguration.class))
        .orElse(null);
    }
  }

  /**
   * Targets a single service of a Docker Compose run configuration.
   */
  public static class TargetComposeRunConfig extends TargetRunConfig {
    private final String myServiceName;

    public TargetComposeRunConfig(@NotNull DeployToServerRunConfiguration<?, ?> runConfig, @NotNull String serviceName) {
      super(runConfig);
      myServiceName = serviceName;
    }

    /**
     * Builds a target on the same run configuration but for another service; this instance stays
     * unchanged.
     */
    public @NotNull TargetComposeRunConfig createWithServiceName(@NotNull String serviceName) {
      return new TargetComposeRunConfig(getDockerRunConfig(), serviceName);
    }

    public boolean isForComposeService(@NotNull String serviceName) {
      return myServiceName.equals(serviceName);
    }

    public @NotNull String getServiceName() {
      return myServiceName;
    }

    @Override
    public void saveToState(@NotNull State state) {
      super.saveToState(state);
      state.setComposeServiceName(myServiceName);
    }

    @Override
    public @NotNull DockerBeforeRunTaskLauncherBase createLauncher(@NotNull ExecutionEnvironment env, @NotNull DockerBeforeRunTask task) {
      return new DockerBeforeRunComposeLauncher(env, task, this);
    }

    @Override
    public @Nullable String getBaseCommand() {
      // The services are parsed again on every call; the command is kept only when it is a String,
      // so other command values and unknown services give null.
      Map<String, DockerComposeCommand> parsedFile = parseServices();
      return Optional.ofNullable(parsedFile.get(myServiceName))
        .map(DockerComposeCommand::getCommand)
        .map(o -> ObjectUtils.tryCast(o, String.class))
        .orElse(null);
    }

    /**
     * Names come from the parsed map's key set, in that map's order.
     */
    public List<String> getAllServices() {
      Map<String, DockerComposeCommand> parsedFile = parseServices();
      return new ArrayList<>(parsedFile.keySet());
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (!(obj instanceof TargetComposeRunConfig)) {
        return false;
      }

      TargetComposeRunConfig that = (TargetComposeRunConfig)obj;
      // Targets are equal when they have the same service name and the same run configuration
      // name, even if the configuration objects differ; hashCode uses the same two values.
      return Objects.equals(getServiceName(), that.getServiceName()) &&
             Objects.equals(getDockerRunConfig().getName(), that.getDockerRunConfig().getName());
    }

    @Override
    public int hashCode() {
      return getServiceName().hashCode() * 31 + getDockerRunConfig().getName().hashCode();
    }

    /**
     * Delegates to DockerRunConfigurationUtils.reloadServices on every call, with no caching, so
     * callers always see the current Compose file.
     */
    private Map<String, DockerComposeCommand> parseServices() {
      DeployToServerRunConfiguration<?, ?> runConfig = getDockerRunConfig();
      return DockerRunConfigurationUtils.reloadServices(runConfig);
    }
  }

  /**
   * Targets the whole container of a Docker run configuration; it holds no state beyond the run
   * configuration.
   */
  public static class TargetContainerRunConfig extends TargetRunConfig {
    TargetContainerRunConfig(@NotNull DeployToServerRunConfiguration<?, ?> runConfig) {
      super(runConfig);
    }

    @Override
    public @NotNull DockerBeforeRunTaskLauncherBase createLauncher(@NotNull ExecutionEnvironment env, @NotNull DockerBeforeRunTask task) {
      return new DockerBeforeRunContainerLauncher(env, task);
    }

    @Override
    public @Nullable String getBaseCommand() {
      // Null when the deployment configuration is missing, is not a DockerDeploymentConfiguration,
      // or has no command.
      return Optional.of(getDockerRunConfig())
        .map(DeployToServerRunConfiguration::getDeploymentConfiguration)
        .map(o -> ObjectUtils.tryCast(o, DockerDeploymentConfiguration.class))
        .map(DockerDeploymentConfiguration::getCommand)
        .orElse(null);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (!(obj instanceof TargetContainerRunConfig)) {
        return false;
      }

      TargetContainerRunConfig that = (TargetContainerRunConfig)obj;
      // Equal when the run configuration names match, matching hashCode, which hashes the name
      // alone.
      return Objects.equals(getDockerRunConfig().getName(), that.getDockerRunConfig().getName());
    }

    @Override
    public int hashCode() {
      return getDockerRunConfig().getName().hashCode();
    }
  }
}
