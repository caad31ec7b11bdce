package com.intellij.docker.agent.settings;

import java.util.Objects;

/** A stored {@link DockerLabel} (a bean: read and written with the run configuration). */
public class DockerLabelImpl implements DockerLabel {
  private String myKey;
  private String myValue;

  /**
   * For bean reading: key and value stay null until the setters fill them.
   */
  public DockerLabelImpl() {
  }

  public DockerLabelImpl(String key, String value) {
    myKey = key;
    myValue = value;
  }

  /**
   * Copies key and value into a stored instance, so any DockerLabel can be kept with the run
   * configuration.
   */
  public DockerLabelImpl(DockerLabel other) {
    myKey = other.getKey();
    myValue = other.getValue();
  }

  @Override
  public String getKey() {
    return myKey;
  }

  public void setKey(String key) {
    myKey = key;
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
    // getClass must match exactly, so this never equals another DockerLabel implementation or a
    // subclass with equal key and value.
    if (o == null || getClass() != o.getClass()) return false;
    DockerLabelImpl other = (DockerLabelImpl)o;
    return Objects.equals(myKey, other.myKey) && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myKey, myValue);
  }
}
