package com.intellij.docker.agent.settings;

import java.util.Objects;

/** A stored {@link DockerLink} (a bean: read and written with the run configuration). */
public class DockerLinkImpl implements DockerLink {
  private String myContainerName;
  private String myAlias;

  /**
   * For bean reading: container name and alias stay null until the setters fill them.
   */
  public DockerLinkImpl() {
  }

  public DockerLinkImpl(String containerName, String alias) {
    myContainerName = containerName;
    myAlias = alias;
  }

  /**
   * Copies both values into a stored instance, so any DockerLink can be kept with the run
   * configuration.
   */
  public DockerLinkImpl(DockerLink other) {
    myContainerName = other.getContainerName();
    myAlias = other.getAlias();
  }

  @Override
  public String getContainerName() {
    return myContainerName;
  }

  public void setContainerName(String containerName) {
    myContainerName = containerName;
  }

  @Override
  public String getAlias() {
    return myAlias;
  }

  public void setAlias(String alias) {
    myAlias = alias;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass must match exactly, so this never equals another DockerLink implementation or a
    // subclass with equal container name and alias.
    if (o == null || getClass() != o.getClass()) return false;
    DockerLinkImpl other = (DockerLinkImpl)o;
    return Objects.equals(myContainerName, other.myContainerName) && Objects.equals(myAlias, other.myAlias);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myContainerName, myAlias);
  }
}
