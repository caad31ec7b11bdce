package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;

/** A container of an image to run for an SDK: the image, the command and the container's settings, set one by one. */
public class DockerAgentDeploymentConfigImpl extends DockerAgentDeploymentConfig.Adapter {
  private final String myImageTag;
  private String myContainerName;
  private String[] myCommand;
  private String[] myEntrypoint;
  private DockerVolumeBinding[] myVolumeBindings;
  private DockerEnvVar[] myEnvVars;
  private DockerPortBinding[] myPortBindings;
  private String[] myCustomRunOptions;
  private boolean myCreateContainerOnly = true;

  public DockerAgentDeploymentConfigImpl(String imageTag) {
    myImageTag = imageTag;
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

  @Override
  public String[] getCustomRunOptions() {
    return myCustomRunOptions;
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
