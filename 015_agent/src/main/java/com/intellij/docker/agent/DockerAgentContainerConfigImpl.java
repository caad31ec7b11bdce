package com.intellij.docker.agent;

import com.github.dockerjava.api.model.AccessMode;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.InternetProtocol;
import com.github.dockerjava.api.model.Link;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.Volume;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;

import java.util.LinkedHashMap;
import java.util.Map;

/** The IDE's container settings (of a deployment, or from the editor) in the engine's form, as a transfer's source. */
public class DockerAgentContainerConfigImpl implements CreateContainerCmdValueTransfers.Source {
  private final DockerAgentContainerConfig myConfig;

  public DockerAgentContainerConfigImpl(DockerAgentContainerConfig config) {
    myConfig = config;
  }

  @Override
  public String[] getEntrypoint() {
    return myConfig.getEntrypoint();
  }

  @Override
  public String[] getCmd() {
    return myConfig.getCommand();
  }

  @Override
  public String[] getEnv() {
    // A variable with a null value becomes "NAME=", so it is set to empty rather than left out.
    DockerEnvVar[] vars = myConfig.getEnvVars();
    if (vars == null) return null;
    String[] env = new String[vars.length];
    for (int i = 0; i < vars.length; i++) env[i] = vars[i].getName() + "=" + (vars[i].getValue() == null ? "" : vars[i].getValue());
    return env;
  }

  @Override
  public Bind[] getBinds() {
    DockerVolumeBinding[] bindings = myConfig.getVolumeBindings();
    if (bindings == null) return null;
    Bind[] binds = new Bind[bindings.length];
    for (int i = 0; i < bindings.length; i++) {
      // Read-only becomes ro; anything else becomes rw.
      binds[i] = new Bind(bindings[i].getHostPath(), new Volume(bindings[i].getContainerPath()), bindings[i].isReadOnly() ? AccessMode.ro : AccessMode.rw);
    }
    return binds;
  }

  @Override
  public Ports getPortBindings() {
    DockerPortBinding[] bindings = myConfig.getPortBindings();
    if (bindings == null) return null;
    Ports ports = new Ports();
    for (DockerPortBinding binding : bindings) {
      // A missing host port stays null rather than becoming a number. Otherwise the port is
      // written as text, for example 8080 becomes "8080".
      ports.bind(exposedPort(binding), new Ports.Binding(binding.getHostIp(), binding.getHostPort() == null ? null : String.valueOf(binding.getHostPort())));
    }
    return ports;
  }

  @Override
  public ExposedPort[] getExposedPorts() {
    // One exposed port for each binding, built from the same list as getPortBindings, so every
    // bound port is also exposed. A port bound twice appears twice.
    DockerPortBinding[] bindings = myConfig.getPortBindings();
    if (bindings == null) return null;
    ExposedPort[] ports = new ExposedPort[bindings.length];
    for (int i = 0; i < bindings.length; i++) ports[i] = exposedPort(bindings[i]);
    return ports;
  }

  private static ExposedPort exposedPort(DockerPortBinding binding) {
    String protocol = binding.getProtocol();
    // A null or empty protocol means TCP.
    return new ExposedPort(binding.getContainerPort(), protocol == null || protocol.isEmpty() ? InternetProtocol.TCP : InternetProtocol.parse(protocol));
  }

  @Override
  public Link[] getLinks() {
    DockerLink[] links = myConfig.getLinks();
    if (links == null) return null;
    Link[] result = new Link[links.length];
    for (int i = 0; i < links.length; i++) result[i] = new Link(links[i].getContainerName(), links[i].getAlias());
    return result;
  }

  @Override
  public Map<String, String> getLabels() {
    DockerLabel[] labels = myConfig.getLabels();
    if (labels == null) return null;
    Map<String, String> result = new LinkedHashMap<>();
    // With duplicate keys the last label wins; order of first appearance is kept.
    for (DockerLabel label : labels) result.put(label.getKey(), label.getValue());
    return result;
  }

  @Override
  public Boolean getPublishAllPorts() {
    return myConfig.getPublishAllPorts();
  }

  @Override
  public Boolean getTty() {
    // These settings are not carried here, so a transfer keeps the target's own values and a merge
    // takes the base's.
    return null;
  }

  @Override
  public Boolean getStdinOpen() {
    return null;
  }

  @Override
  public Boolean getAttachStdin() {
    return null;
  }

  @Override
  public String getWorkingDir() {
    return null;
  }

  @Override
  public String getUser() {
    return null;
  }
}
