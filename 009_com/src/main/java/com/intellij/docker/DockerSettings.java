/*
 * Stores user-chosen paths for the docker, docker-compose and docker-machine executables in
 * docker.xml and resolves defaults for them lazily. getState copies the three fields into a State
 * bean, and loadState copies them back through the setters. Each getter fills a null field on
 * first use. docker-machine comes from a DockerMachineUtil lookup with a fallback, while docker
 * and compose use a fixed /usr/local/bin path on macOS, or otherwise the absolute path found on
 * PATH, or else the bare command name. Because the resolved default is kept in the field, the next
 * getState persists it just like a user-set value.
 */
package com.intellij.docker;

import com.intellij.docker.machine.DockerMachineUtil;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.SystemInfo;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "DockerSettings", storages = @Storage("docker.xml"))
public class DockerSettings implements PersistentStateComponent<DockerSettings.State> {

  /**
   * Also serves as the final fallback, so the executable is then resolved by the process
   * launcher's own PATH search.
   */
  public final static String DEFAULT_DOCKER_EXECUTABLE = "docker";

  private final static String DEFAULT_DOCKER_EXECUTABLE_ON_MAC_OS_X = "/usr/local/bin/docker";

  private final static String DEFAULT_DOCKER_COMPOSE_EXECUTABLE = "docker-compose";
  private final static String DEFAULT_DOCKER_COMPOSE_EXECUTABLE_ON_MAC_OS_X = "/usr/local/bin/docker-compose";

  private String myDockerMachinePath;
  private String myDockerComposePath;
  private String myDockerPath;

  @NotNull
  public static DockerSettings getInstance() {
    return ServiceManager.getService(DockerSettings.class);
  }

  @Nullable
  @Override
  public State getState() {
    State state = new State();
    state.setDockerComposePath(myDockerComposePath);
    state.setDockerMachinePath(myDockerMachinePath);
    state.setDockerPath(myDockerPath);
    return state;
  }

  @Override
  public void loadState(@NotNull State state) {
    setDockerMachinePath(state.getDockerMachinePath());
    setDockerComposePath(state.getDockerComposePath());
    setDockerPath(state.getDockerPath());
  }

  @NotNull
  public String getDockerMachinePath() {
    // Setting the path to null through the setter makes the next call repeat this lookup.
    if (myDockerMachinePath == null) {
      myDockerMachinePath = DockerMachineUtil.tryFindDockerMachineExecutable()
        .orElse(DockerMachineUtil.getDefaultDockerMachineExecutable());
    }
    return myDockerMachinePath;
  }

  public void setDockerMachinePath(String dockerMachinePath) {
    myDockerMachinePath = dockerMachinePath;
  }

  @NotNull
  public String getDockerComposePath() {
    if (myDockerComposePath == null) {
      // On macOS the fixed location is taken without checking that the file exists. Elsewhere, a
      // PATH hit is stored as an absolute path and a miss falls back to the bare name.
      if (SystemInfo.isMac) {
        myDockerComposePath = DEFAULT_DOCKER_COMPOSE_EXECUTABLE_ON_MAC_OS_X;
      }
      else {
        File exe = PathEnvironmentVariableUtil.findInPath(DEFAULT_DOCKER_COMPOSE_EXECUTABLE);
        myDockerComposePath = exe != null ? exe.getAbsolutePath() : DEFAULT_DOCKER_COMPOSE_EXECUTABLE;
      }
    }
    return myDockerComposePath;
  }

  @NotNull
  public String getDockerPath() {
    if (myDockerPath == null) {
      if (SystemInfo.isMac) {
        myDockerPath = DEFAULT_DOCKER_EXECUTABLE_ON_MAC_OS_X;
      }
      else {
        File exe = PathEnvironmentVariableUtil.findInPath(DEFAULT_DOCKER_EXECUTABLE);
        myDockerPath = exe != null ? exe.getAbsolutePath() : DEFAULT_DOCKER_EXECUTABLE;
      }
    }
    return myDockerPath;
  }



  public void setDockerComposePath(String dockerComposePath) {
    myDockerComposePath = dockerComposePath;
  }

  /**
   * The parameter has the same name as the field, which is why the assignment needs this.
   */
  public void setDockerPath(String myDockerPath) {
    this.myDockerPath = myDockerPath;
  }

  /**
   * The bean whose properties the platform writes to and reads from docker.xml; a null field means
   * no path is stored.
   */
  static class State {

    private String myDockerMachinePath;
    private String myDockerComposePath;
    private String myDockerPath;

    public String getDockerPath() {
      return myDockerPath;
    }

    public void setDockerPath(String dockerPath) {
      myDockerPath = dockerPath;
    }

    public String getDockerMachinePath() {
      return myDockerMachinePath;
    }

    public void setDockerComposePath(String dockerComposePath) {
      myDockerComposePath = dockerComposePath;
    }

    public String getDockerComposePath() {
      return myDockerComposePath;
    }

    public void setDockerMachinePath(String dockerMachinePath) {
      myDockerMachinePath = dockerMachinePath;
    }
  }
}
