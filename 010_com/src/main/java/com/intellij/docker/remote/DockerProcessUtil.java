package com.intellij.docker.remote;

import com.google.common.net.HostAndPort;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.remote.run.common.PortsBuilder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.PathMappingSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The container settings of a process on a Docker interpreter. */
public final class DockerProcessUtil {
  private DockerProcessUtil() {
  }

  /** The web server's port of the container published at the same host and port (none without a web server). */
  @NotNull
  public static PortsBuilder getWebServerBindPorts(@Nullable HostAndPort webServerHostAndPort) {
    PortsBuilder builder = PortsBuilder.builder();
    if (webServerHostAndPort != null && webServerHostAndPort.hasPort()) {
      int port = webServerHostAndPort.getPort();
      builder.addPortBindings(List.of(new DockerPortBindingImpl(port, "tcp", webServerHostAndPort.getHost(), port)));
    }
    return builder;
  }

  /** The folders of the mappings bound to their remote paths, then the settings' volumes. */
  @NotNull
  public static VolumesBuilder setupVolumesBinds(@Nullable PathMappingSettings mappings, @Nullable DockerContainerSettings settings) {
    VolumesBuilder builder = VolumesBuilder.builder();
    if (mappings != null) {
      for (PathMappingSettings.PathMapping mapping : mappings.getPathMappings()) {
        builder.addBoundVolume(mapping.getRemoteRoot(), mapping.getLocalRoot());
      }
    }
    if (settings != null) builder.addVolumeBindings(settings.getVolumeBindings());
    return builder;
  }

  /** The Docker credentials of the SDK's data; its connection must be a Docker one. */
  @NotNull
  public static DockerCredentialsHolder getDockerCredentialsHolder(@NotNull RemoteSdkAdditionalData<?> data) {
    DockerCredentialsHolder credentials = DockerCredentialsHolder.tryGetDockerCredentials(data);
    if (credentials == null) throw new IllegalArgumentException("Not a Docker interpreter: " + data.getRemoteConnectionType());
    return credentials;
  }
}
