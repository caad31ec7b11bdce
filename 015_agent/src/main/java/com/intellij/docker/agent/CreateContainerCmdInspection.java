package com.intellij.docker.agent;

import com.github.dockerjava.api.command.InspectContainerResponse;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.ContainerConfig;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.HostConfig;
import com.github.dockerjava.api.model.Link;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.VolumesFrom;

import java.util.Map;

/** The settings an inspected container was created with, as a transfer's source. */
public class CreateContainerCmdInspection implements CreateContainerCmdValueTransfers.Source {
  private final ContainerConfig myConfig;
  private final HostConfig myHostConfig;

  public CreateContainerCmdInspection(InspectContainerResponse response) {
    myConfig = response.getConfig() == null ? new ContainerConfig() : response.getConfig();
    myHostConfig = response.getHostConfig() == null ? HostConfig.newHostConfig() : response.getHostConfig();
  }

  @Override
  public String[] getEntrypoint() {
    return myConfig.getEntrypoint();
  }

  @Override
  public String[] getCmd() {
    return myConfig.getCmd();
  }

  @Override
  public String[] getEnv() {
    return myConfig.getEnv();
  }

  @Override
  public Bind[] getBinds() {
    return myHostConfig.getBinds();
  }

  @Override
  public Ports getPortBindings() {
    return myHostConfig.getPortBindings();
  }

  @Override
  public ExposedPort[] getExposedPorts() {
    return myConfig.getExposedPorts();
  }

  @Override
  public Link[] getLinks() {
    return myHostConfig.getLinks();
  }

  @Override
  public VolumesFrom[] getVolumesFrom() {
    return myHostConfig.getVolumesFrom();
  }

  @Override
  public String[] getExtraHosts() {
    return myHostConfig.getExtraHosts();
  }

  @Override
  public String getNetworkMode() {
    return myHostConfig.getNetworkMode();
  }

  @Override
  public Map<String, String> getLabels() {
    return myConfig.getLabels();
  }

  @Override
  public Boolean getPublishAllPorts() {
    return myHostConfig.getPublishAllPorts();
  }

  @Override
  public Boolean getTty() {
    return myConfig.getTty();
  }

  @Override
  public Boolean getStdinOpen() {
    return myConfig.getStdinOpen();
  }

  @Override
  public Boolean getAttachStdin() {
    return myConfig.getAttachStdin();
  }

  @Override
  public String getWorkingDir() {
    return myConfig.getWorkingDir();
  }

  @Override
  public String getUser() {
    return myConfig.getUser();
  }
}
