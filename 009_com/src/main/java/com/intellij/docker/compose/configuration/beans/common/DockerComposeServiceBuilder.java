package com.intellij.docker.compose.configuration.beans.common;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Fills a service of an override file; each value left null is not written. */
public abstract class DockerComposeServiceBuilder<S extends DockerComposeServiceBase, B extends DockerComposeServiceBuilder<S, B>> {
  protected final S myService;

  protected DockerComposeServiceBuilder(S service) {
    myService = service;
  }

  protected abstract B getThis();

  public B withImage(String image) {
    myService.image = image;
    return getThis();
  }

  public B withCommand(String command) {
    myService.command = command == null ? null : new DockerComposeCommand(command);
    return getThis();
  }

  public B withEntrypoint(String[] entrypoint) {
    myService.entrypoint = entrypoint == null ? null : new DockerComposeCommand(Arrays.asList(entrypoint));
    return getThis();
  }

  public B withEntrypointLine(String entrypoint) {
    myService.entrypoint = entrypoint == null ? null : new DockerComposeCommand(entrypoint);
    return getThis();
  }

  public B withWorkingDir(String workingDir) {
    myService.workingDir = workingDir;
    return getThis();
  }

  public B withEnvironment(Map<String, String> environment) {
    myService.environment = environment == null ? null : new LinkedHashMap<>(environment);
    return getThis();
  }

  /** Each binding as "host:container[:ro]". */
  public B withBindVolumes(DockerVolumeBinding[] bindings) {
    if (bindings == null) {
      myService.volumes = null;
      return getThis();
    }
    List<String> volumes = new ArrayList<>();
    for (DockerVolumeBinding binding : bindings) {
      volumes.add(binding.getHostPath() + ":" + binding.getContainerPath() + (binding.isReadOnly() ? ":ro" : ""));
    }
    myService.volumes = volumes;
    return getThis();
  }

  /** Each as compose names a container's volumes: "container:CONTAINER[:ro]" (version 1: "CONTAINER[:ro]"). */
  public B withVolumesFrom(DockerVolumesFrom[] volumesFrom) {
    if (volumesFrom == null) {
      myService.volumesFrom = null;
      return getThis();
    }
    List<String> result = new ArrayList<>();
    for (DockerVolumesFrom from : volumesFrom) result.add(getContainerPrefix() + from.getContainerId() + (from.isReadOnly() ? ":ro" : ""));
    myService.volumesFrom = result;
    return getThis();
  }

  /** What goes before a container's name in volumes_from. */
  protected String getContainerPrefix() {
    return "container:";
  }

  public B withPorts(List<DockerComposePort> ports) {
    myService.ports = ports == null ? null : new ArrayList<>(ports);
    return getThis();
  }

  public B withUser(String user) {
    myService.user = user;
    return getThis();
  }

  public B withRestartPolicy(RestartPolicy restartPolicy) {
    myService.restart = restartPolicy;
    return getThis();
  }

  public B withNetworkMode(String networkMode) {
    myService.networkMode = networkMode;
    return getThis();
  }

  public B withStdinOpen(boolean stdinOpen) {
    myService.stdinOpen = stdinOpen;
    return getThis();
  }
}
