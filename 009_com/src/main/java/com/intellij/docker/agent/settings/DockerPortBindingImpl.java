package com.intellij.docker.agent.settings;

import java.util.Objects;

/** A stored {@link DockerPortBinding} (a bean: read and written with the run configuration). */
public class DockerPortBindingImpl implements DockerPortBinding {
  /**
   * Ports are Integers, so an unset port stays null through bean reading and writing. equals
   * treats null and any number as different.
   */
  private Integer myContainerPort;
  private String myProtocol;
  private String myHostIp;
  private Integer myHostPort;

  /**
   * For bean reading: all four fields stay null until the setters fill them.
   */
  public DockerPortBindingImpl() {
  }

  public DockerPortBindingImpl(Integer containerPort, String protocol, String hostIp, Integer hostPort) {
    myContainerPort = containerPort;
    myProtocol = protocol;
    myHostIp = hostIp;
    myHostPort = hostPort;
  }

  /**
   * Copies all four values into a stored instance, so any DockerPortBinding can be kept with the
   * run configuration.
   */
  public DockerPortBindingImpl(DockerPortBinding other) {
    myContainerPort = other.getContainerPort();
    myProtocol = other.getProtocol();
    myHostIp = other.getHostIp();
    myHostPort = other.getHostPort();
  }

  @Override
  public Integer getContainerPort() {
    return myContainerPort;
  }

  public void setContainerPort(Integer containerPort) {
    myContainerPort = containerPort;
  }

  @Override
  public String getProtocol() {
    return myProtocol;
  }

  public void setProtocol(String protocol) {
    myProtocol = protocol;
  }

  @Override
  public String getHostIp() {
    return myHostIp;
  }

  public void setHostIp(String hostIp) {
    myHostIp = hostIp;
  }

  @Override
  public Integer getHostPort() {
    return myHostPort;
  }

  public void setHostPort(Integer hostPort) {
    myHostPort = hostPort;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass must match exactly, so this never equals another DockerPortBinding implementation
    // or a subclass, even with equal ports, protocol and address.
    if (o == null || getClass() != o.getClass()) return false;
    DockerPortBindingImpl other = (DockerPortBindingImpl)o;
    return Objects.equals(myContainerPort, other.myContainerPort) && Objects.equals(myProtocol, other.myProtocol) && Objects.equals(myHostIp, other.myHostIp) && Objects.equals(myHostPort, other.myHostPort);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myContainerPort, myProtocol, myHostIp, myHostPort);
  }
}
