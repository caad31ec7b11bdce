package com.intellij.docker.compose.service;

import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;

import org.jetbrains.annotations.NotNull;

/** Makes the commands on compose services of a Docker server. */
public final class DockerComposeServiceClient {
  private final RemoteDockerRuntime myDockerRuntime;

  private DockerComposeServiceClient(@NotNull RemoteDockerRuntime dockerRuntime) {
    myDockerRuntime = dockerRuntime;
  }

  @NotNull
  public static DockerComposeServiceClient getInstance(@NotNull RemoteDockerRuntime dockerRuntime) {
    // Each call builds a new client around the given runtime; nothing is cached or shared between
    // calls.
    return new DockerComposeServiceClient(dockerRuntime);
  }

  /** A one-off "run" of a service. */
  @NotNull
  public ComposeServiceRunCmd runServiceCmd() {
    // Each call gives a fresh command that uses this client's runtime.
    return new ComposeServiceRunCmd(myDockerRuntime);
  }

  /** An "up" of a service (with the services it depends on). */
  @NotNull
  public ComposeServiceUpCmd upServiceCmd() {
    return new ComposeServiceUpCmd(myDockerRuntime);
  }
}
