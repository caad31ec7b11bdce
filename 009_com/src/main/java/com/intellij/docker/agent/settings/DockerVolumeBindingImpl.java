package com.intellij.docker.agent.settings;

import java.util.Objects;

/** A stored {@link DockerVolumeBinding} (a bean: read and written with the run configuration). */
public class DockerVolumeBindingImpl implements DockerVolumeBinding {
  private String myContainerPath;
  private String myHostPath;
  /**
   * False unless set; the bean constructor leaves it false.
   */
  private boolean myReadOnly;

  public DockerVolumeBindingImpl() {
  }

  public DockerVolumeBindingImpl(String containerPath, String hostPath, boolean readOnly) {
    myContainerPath = containerPath;
    myHostPath = hostPath;
    myReadOnly = readOnly;
  }

  /**
   * Copies the paths and the read-only flag into a stored instance, so any DockerVolumeBinding can
   * be kept with the run configuration.
   */
  public DockerVolumeBindingImpl(DockerVolumeBinding other) {
    myContainerPath = other.getContainerPath();
    myHostPath = other.getHostPath();
    myReadOnly = other.isReadOnly();
  }

  @Override
  public String getContainerPath() {
    return myContainerPath;
  }

  public void setContainerPath(String containerPath) {
    myContainerPath = containerPath;
  }

  @Override
  public String getHostPath() {
    return myHostPath;
  }

  public void setHostPath(String hostPath) {
    myHostPath = hostPath;
  }

  @Override
  public boolean isReadOnly() {
    return myReadOnly;
  }

  public void setReadOnly(boolean readOnly) {
    myReadOnly = readOnly;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass must match exactly, so this never equals another DockerVolumeBinding implementation
    // or a subclass.
    if (o == null || getClass() != o.getClass()) return false;
    DockerVolumeBindingImpl other = (DockerVolumeBindingImpl)o;
    // The read-only flag counts as well, so the same paths bound read-only and writable are not
    // equal.
    return Objects.equals(myContainerPath, other.myContainerPath) && Objects.equals(myHostPath, other.myHostPath) && myReadOnly == other.myReadOnly;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myContainerPath, myHostPath, myReadOnly);
  }
}
