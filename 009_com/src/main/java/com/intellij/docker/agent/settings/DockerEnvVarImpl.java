package com.intellij.docker.agent.settings;

import java.util.Objects;

/** A stored {@link DockerEnvVar} (a bean: read and written with the run configuration). */
public class DockerEnvVarImpl implements DockerEnvVar {
  private String myName;
  private String myValue;

  /**
   * For bean reading: both fields stay null until the setters fill them.
   */
  public DockerEnvVarImpl() {
  }

  public DockerEnvVarImpl(String name, String value) {
    myName = name;
    myValue = value;
  }

  /**
   * Copies name and value into a stored instance, so any DockerEnvVar can be kept with the run
   * configuration.
   */
  public DockerEnvVarImpl(DockerEnvVar other) {
    myName = other.getName();
    myValue = other.getValue();
  }

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public String getValue() {
    return myValue;
  }

  public void setValue(String value) {
    myValue = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass must match exactly, so this never equals another DockerEnvVar implementation or a
    // subclass, even with equal name and value.
    if (o == null || getClass() != o.getClass()) return false;
    DockerEnvVarImpl other = (DockerEnvVarImpl)o;
    return Objects.equals(myName, other.myName) && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myValue);
  }
}
