package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The volumes of a container in the order added: host folders or named volumes bound to container paths. */
public class VolumesBuilder {
  private final List<DockerVolumeBinding> myBindings = new ArrayList<>();

  private VolumesBuilder() {
  }

  @NotNull
  public static VolumesBuilder builder() {
    return new VolumesBuilder();
  }

  /** Binds the host folder (or named volume) to the container path, writable. */
  @NotNull
  public VolumesBuilder addBoundVolume(@NotNull String containerPath, @NotNull String hostPathOrVolumeName) {
    return addBoundVolume(containerPath, hostPathOrVolumeName, false);
  }

  @NotNull
  public VolumesBuilder addBoundVolume(@NotNull String containerPath, @NotNull String hostPathOrVolumeName, boolean readOnly) {
    myBindings.add(new DockerVolumeBindingImpl(containerPath, hostPathOrVolumeName, readOnly));
    return this;
  }

  @NotNull
  public VolumesBuilder addVolumeBindings(@NotNull List<? extends DockerVolumeBinding> bindings) {
    for (DockerVolumeBinding binding : bindings) addBoundVolume(binding.getContainerPath(), binding.getHostPath(), binding.isReadOnly());
    return this;
  }

  @NotNull
  public DockerVolumeBinding[] build() {
    return myBindings.toArray(new DockerVolumeBinding[0]);
  }
}
