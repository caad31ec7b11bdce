package com.intellij.docker.machine;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.util.SystemInfo;

import java.io.File;
import java.util.Optional;

/** Where the docker-machine program is. */
public final class DockerMachineUtil {
  private static final String DOCKER_MACHINE = "docker-machine";

  private DockerMachineUtil() {
  }

  /** The program found on PATH. */
  public static Optional<String> tryFindDockerMachineExecutable() {
    // Empty when docker-machine is not on PATH; on Windows the .exe name is searched.
    return Optional.ofNullable(PathEnvironmentVariableUtil.findInPath(SystemInfo.isWindows ? DOCKER_MACHINE + ".exe" : DOCKER_MACHINE))
      .map(File::getAbsolutePath);
  }

  public static String getDefaultDockerMachineExecutable() {
    // macOS gets a full path; elsewhere the bare name is left to be found on PATH.
    return SystemInfo.isMac ? "/usr/local/bin/" + DOCKER_MACHINE : DOCKER_MACHINE;
  }
}
