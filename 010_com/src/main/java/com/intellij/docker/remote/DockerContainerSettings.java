package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the container a Python run starts: ports, volumes, environment, links, extra hosts and the network. Kept with a
 * run configuration (a bean the settings are written from) and handed to the run on its command line under {@link #KEY}.
 */
public class DockerContainerSettings implements Cloneable {
  public static final Key<DockerContainerSettings> KEY = Key.create("DockerContainerSettings");
  /** Where the project folder is in the container by default. */
  public static final String DEFAULT_PROJECT_PATH = "/opt/project";

  private List<DockerPortBindingImpl> myPortBindings = new ArrayList<>();
  private List<DockerVolumeBindingImpl> myVolumeBindings = new ArrayList<>();
  private List<DockerEnvVarImpl> myEnvVars = new ArrayList<>();
  private List<DockerLinkImpl> myLinks = new ArrayList<>();
  private List<String> myExtraHosts = new ArrayList<>();
  private String myNetworkMode;
  private boolean myNetworkDisabled;
  private boolean myPublishAllPorts;

  /** The settings of a new run configuration: the project folder bound to /opt/project. */
  @NotNull
  public static DockerContainerSettings defaultSettings(@NotNull Project project) {
    DockerContainerSettings settings = new DockerContainerSettings();
    if (project.getBasePath() != null) {
      settings.myVolumeBindings.add(new DockerVolumeBindingImpl(DEFAULT_PROJECT_PATH, project.getBasePath(), false));
    }
    return settings;
  }

  /** Settings read from a run configuration: a host folder kept relative is the project's folder of that name. */
  public static void upgradeSettings(@NotNull Project project, @NotNull DockerContainerSettings settings) {
    for (DockerVolumeBindingImpl binding : settings.myVolumeBindings) {
      String hostPath = binding.getHostPath();
      if (hostPath != null && project.getBasePath() != null && !new File(hostPath).isAbsolute() && !isVolumeName(hostPath)) {
        binding.setHostPath(new File(project.getBasePath(), hostPath).getPath());
      }
    }
  }

  private static boolean isVolumeName(@NotNull String hostPath) {
    return !hostPath.contains("/") && !hostPath.startsWith(".");
  }

  /** The settings as docker run options, e.g. "-p 8080:80 -v /home/me/app:/opt/project -e DEBUG=1 --network host". */
  @NotNull
  public static String settingsToCli(@NotNull DockerContainerSettings settings) {
    List<String> options = new ArrayList<>();
    if (settings.myPublishAllPorts) options.add("-P");
    for (DockerPortBindingImpl binding : settings.myPortBindings) {
      String hostIp = binding.getHostIp() == null || binding.getHostIp().isEmpty() ? "" : binding.getHostIp() + ":";
      String hostPort = binding.getHostPort() == null ? "" : String.valueOf(binding.getHostPort());
      String protocol = binding.getProtocol() == null || binding.getProtocol().isEmpty() || binding.getProtocol().equals("tcp") ? "" :
                        "/" + binding.getProtocol();
      options.add("-p " + hostIp + (hostIp.isEmpty() && hostPort.isEmpty() ? "" : hostPort + ":") + binding.getContainerPort() + protocol);
    }
    for (DockerVolumeBindingImpl binding : settings.myVolumeBindings) {
      options.add("-v " + ParametersListUtil.join(List.of((binding.getHostPath() != null ? binding.getHostPath() + ":" : "") + binding.getContainerPath() + (binding.isReadOnly() ? ":ro" : ""))));
    }
    for (DockerEnvVarImpl env : settings.myEnvVars) options.add("-e " + ParametersListUtil.join(List.of(env.getName() + "=" + env.getValue())));
    for (DockerLinkImpl link : settings.myLinks) options.add("--link " + link.getContainerName() + ":" + link.getAlias());
    for (String extraHost : settings.myExtraHosts) options.add("--add-host " + extraHost);
    if (settings.myNetworkDisabled) options.add("--network none");
    else if (settings.myNetworkMode != null && !settings.myNetworkMode.isEmpty()) options.add("--network " + settings.myNetworkMode);
    return String.join(" ", options);
  }

  public List<DockerPortBindingImpl> getPortBindings() {
    return myPortBindings;
  }

  public void setPortBindings(List<DockerPortBindingImpl> portBindings) {
    myPortBindings = portBindings;
  }

  public List<DockerVolumeBindingImpl> getVolumeBindings() {
    return myVolumeBindings;
  }

  public void setVolumeBindings(List<DockerVolumeBindingImpl> volumeBindings) {
    myVolumeBindings = volumeBindings;
  }

  public List<DockerEnvVarImpl> getEnvVars() {
    return myEnvVars;
  }

  public void setEnvVars(List<DockerEnvVarImpl> envVars) {
    myEnvVars = envVars;
  }

  public List<DockerLinkImpl> getLinks() {
    return myLinks;
  }

  public void setLinks(List<DockerLinkImpl> links) {
    myLinks = links;
  }

  /** Entries of the container's hosts file, "name:address". */
  public List<String> getExtraHosts() {
    return myExtraHosts;
  }

  public void setExtraHosts(List<String> extraHosts) {
    myExtraHosts = extraHosts;
  }

  public String getNetworkMode() {
    return myNetworkMode;
  }

  public void setNetworkMode(String networkMode) {
    myNetworkMode = networkMode;
  }

  public boolean isNetworkDisabled() {
    return myNetworkDisabled;
  }

  public void setNetworkDisabled(boolean networkDisabled) {
    myNetworkDisabled = networkDisabled;
  }

  public boolean isPublishAllPorts() {
    return myPublishAllPorts;
  }

  public void setPublishAllPorts(boolean publishAllPorts) {
    myPublishAllPorts = publishAllPorts;
  }

  /** A copy whose lists (and their items) are its own. */
  @Override
  public DockerContainerSettings clone() {
    DockerContainerSettings copy = new DockerContainerSettings();
    for (DockerPortBindingImpl binding : myPortBindings) copy.myPortBindings.add(new DockerPortBindingImpl(binding));
    for (DockerVolumeBindingImpl binding : myVolumeBindings) copy.myVolumeBindings.add(new DockerVolumeBindingImpl(binding));
    for (DockerEnvVarImpl env : myEnvVars) copy.myEnvVars.add(new DockerEnvVarImpl(env));
    for (DockerLinkImpl link : myLinks) copy.myLinks.add(new DockerLinkImpl(link));
    copy.myExtraHosts.addAll(myExtraHosts);
    copy.myNetworkMode = myNetworkMode;
    copy.myNetworkDisabled = myNetworkDisabled;
    copy.myPublishAllPorts = myPublishAllPorts;
    return copy;
  }
}
