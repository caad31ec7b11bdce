package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The ports of a container: bindings of container ports to host ports, and the container ports exposed ("PORT/PROTOCOL"), each
 * bound port exposed once.
 */
public class PortsBuilder {
  private final List<DockerPortBinding> myPortBindings = new ArrayList<>();

  private PortsBuilder() {
  }

  @NotNull
  public static PortsBuilder builder() {
    return new PortsBuilder();
  }

  @NotNull
  public PortsBuilder addPortBindings(@NotNull List<? extends DockerPortBinding> portBindings) {
    for (DockerPortBinding binding : portBindings) myPortBindings.add(new DockerPortBindingImpl(binding));
    return this;
  }

  @NotNull
  public DockerPortBinding[] buildPortBindings() {
    return myPortBindings.toArray(new DockerPortBinding[0]);
  }

  /** E.g. bindings of 8080 and 5678/udp give "8080/tcp" and "5678/udp". */
  @NotNull
  public String[] buildExposedPorts() {
    Set<String> exposed = new LinkedHashSet<>();
    for (DockerPortBinding binding : myPortBindings) {
      String protocol = binding.getProtocol() == null || binding.getProtocol().isEmpty() ? "tcp" : binding.getProtocol();
      exposed.add(binding.getContainerPort() + "/" + protocol);
    }
    return exposed.toArray(new String[0]);
  }
}
