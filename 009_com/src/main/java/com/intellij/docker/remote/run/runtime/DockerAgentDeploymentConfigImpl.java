package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A container of an image to run for an SDK: the image, the command and the container's settings, set one by one. The settings the
 * agent takes as docker run options (working folder, user, network, volumes of other containers, hosts, exposed ports) are handed
 * over as such, and the container keeps its input open for the run to write to.
 */
public class DockerAgentDeploymentConfigImpl extends DockerAgentDeploymentConfig.Adapter {
  private final String myImageTag;
  private String myContainerName;
  private String[] myCommand;
  private String[] myEntrypoint;
  private DockerVolumeBinding[] myVolumeBindings;
  private DockerEnvVar[] myEnvVars;
  private DockerPortBinding[] myPortBindings;
  private String[] myCustomRunOptions;
  /**
   * The container is created but not started unless withCreateContainerOnly(false) is called.
   */
  private boolean myCreateContainerOnly = true;
  /**
   * Null until withPublishAllPorts is called, so "not set" differs from false.
   */
  private Boolean myPublishAllPorts;
  private DockerLink[] myLinks;
  /**
   * The fields from here on have no getter of their own. They reach the agent only through
   * getCustomRunOptions.
   */
  private String myWorkingDir;
  private String myUser;
  private String myNetworkMode;
  private boolean myNetworkDisabled;
  private DockerVolumesFrom[] myVolumesFrom;
  private String[] myExtraHosts;
  private String[] myExposedPorts;

  public DockerAgentDeploymentConfigImpl(String imageTag) {
    myImageTag = imageTag;
  }

  public DockerAgentDeploymentConfigImpl(String imageTag, DockerVolumeBinding[] volumeBindings) {
    myImageTag = imageTag;
    myVolumeBindings = volumeBindings;
  }

  @Override
  public String sourceType() {
    return DockerAgentSourceType.IMAGE.name();
  }

  @Override
  public String getImageTag() {
    return myImageTag;
  }

  @Override
  public String getContainerName() {
    return myContainerName;
  }

  /**
   * Setters return this for chaining. Arrays are stored as given, not copied, so later changes to
   * them show through.
   */
  public DockerAgentDeploymentConfigImpl withContainerName(String containerName) {
    myContainerName = containerName;
    return this;
  }

  @Override
  public String[] getCommand() {
    return myCommand;
  }

  public DockerAgentDeploymentConfigImpl withCommand(String... command) {
    myCommand = command;
    return this;
  }

  @Override
  public String[] getEntrypoint() {
    return myEntrypoint;
  }

  public DockerAgentDeploymentConfigImpl withEntrypoint(String... entrypoint) {
    myEntrypoint = entrypoint;
    return this;
  }

  @Override
  public DockerVolumeBinding[] getVolumeBindings() {
    return myVolumeBindings;
  }

  public DockerAgentDeploymentConfigImpl withVolumeBindings(DockerVolumeBinding... volumeBindings) {
    myVolumeBindings = volumeBindings;
    return this;
  }

  @Override
  public DockerEnvVar[] getEnvVars() {
    return myEnvVars;
  }

  public DockerAgentDeploymentConfigImpl withEnvVars(DockerEnvVar... envVars) {
    myEnvVars = envVars;
    return this;
  }

  @Override
  public DockerPortBinding[] getPortBindings() {
    return myPortBindings;
  }

  public DockerAgentDeploymentConfigImpl withPortBindings(DockerPortBinding... portBindings) {
    myPortBindings = portBindings;
    return this;
  }

  /**
   * Replaces any variables set by withEnvVars. Order follows the map's iteration order. An empty
   * map gives an empty array, not null.
   */
  public DockerAgentDeploymentConfigImpl withEnvs(Map<String, String> envs) {
    List<DockerEnvVar> envVars = new ArrayList<>();
    envs.forEach((name, value) -> envVars.add(new DockerEnvVarImpl(name, value)));
    myEnvVars = envVars.toArray(new DockerEnvVar[0]);
    return this;
  }

  @Override
  public Boolean getPublishAllPorts() {
    return myPublishAllPorts;
  }

  public DockerAgentDeploymentConfigImpl withPublishAllPorts(boolean publishAllPorts) {
    myPublishAllPorts = publishAllPorts;
    return this;
  }

  @Override
  public DockerLink[] getLinks() {
    return myLinks;
  }

  public DockerAgentDeploymentConfigImpl withLinks(List<? extends DockerLink> links) {
    // Copied into an array, so later changes to the list are not seen.
    myLinks = links.toArray(new DockerLink[0]);
    return this;
  }

  public DockerAgentDeploymentConfigImpl withWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withUser(String user) {
    myUser = user;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withNetworkMode(String networkMode) {
    myNetworkMode = networkMode;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withNetworkDisabled(boolean networkDisabled) {
    myNetworkDisabled = networkDisabled;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withVolumesFrom(DockerVolumesFrom... volumesFrom) {
    myVolumesFrom = volumesFrom;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withExtraHosts(String... extraHosts) {
    myExtraHosts = extraHosts;
    return this;
  }

  public DockerAgentDeploymentConfigImpl withExposedPorts(String... exposedPorts) {
    myExposedPorts = exposedPorts;
    return this;
  }

  /** The options set, then the settings taken as options: e.g. a working folder and a network give "-w DIR --network MODE". */
  @Override
  public String[] getCustomRunOptions() {
    // Copied so the stored array is never changed. A null array contributes nothing, and every
    // call builds a fresh array.
    List<String> options = new ArrayList<>(myCustomRunOptions == null ? List.of() : Arrays.asList(myCustomRunOptions));
    // Always added so the container's input stays open for the run to write to.
    options.add("--interactive");
    if (myWorkingDir != null) options.addAll(List.of("--workdir", myWorkingDir));
    if (myUser != null) options.addAll(List.of("--user", myUser));
    // Disabling the network wins over any network mode that was set.
    if (myNetworkDisabled) options.addAll(List.of("--network", "none"));
    else if (myNetworkMode != null) options.addAll(List.of("--network", myNetworkMode));
    if (myVolumesFrom != null) {
      for (DockerVolumesFrom volumesFrom : myVolumesFrom) {
        // For example, container "db" read-only gives "--volumes-from db:ro".
        options.addAll(List.of("--volumes-from", volumesFrom.getContainerId() + (volumesFrom.isReadOnly() ? ":ro" : "")));
      }
    }
    // One "--add-host" pair per host, and below, one "--expose" pair per port, in array order.
    if (myExtraHosts != null) for (String extraHost : myExtraHosts) options.addAll(List.of("--add-host", extraHost));
    if (myExposedPorts != null) for (String port : myExposedPorts) options.addAll(List.of("--expose", port));
    return options.toArray(new String[0]);
  }

  public DockerAgentDeploymentConfigImpl withCustomRunOptions(String... customRunOptions) {
    myCustomRunOptions = customRunOptions;
    return this;
  }

  /** By default the container is created, not started: the runtime attaches first, then starts it. */
  @Override
  public boolean isCreateContainerOnly() {
    return myCreateContainerOnly;
  }

  public DockerAgentDeploymentConfigImpl withCreateContainerOnly(boolean createContainerOnly) {
    myCreateContainerOnly = createContainerOnly;
    return this;
  }
}
