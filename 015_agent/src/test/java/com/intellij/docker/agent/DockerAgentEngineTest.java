package com.intellij.docker.agent;

import backend.engine.DockerEngine;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The agent as 009 loads it, on the engine stand-in: building, deploying and running containers. */
class DockerAgentEngineTest {
  @TempDir Path myDir;
  private DockerEngine myEngine;
  private RemoteDockerRuntime myRuntime;

  @BeforeEach
  void startEngine() throws Exception {
    myEngine = new DockerEngine(myDir.resolve("engine"));
    DockerCloudConfiguration account = new DockerCloudConfiguration();
    account.setApiUrl(myEngine.getApiUrl());
    myRuntime = RemoteDockerRuntime.create(account, null);
  }

  @AfterEach
  void stopEngine() throws Exception {
    myEngine.close();
  }

  private File dockerfile(String text) throws Exception {
    Path app = Files.createDirectories(myDir.resolve("app"));
    Files.writeString(app.resolve("hello.txt"), "hello from the image\n");
    return Files.writeString(app.resolve("Dockerfile"), text).toFile();
  }

  /** A Dockerfile deployment builds the image, creates the container, starts it and shows its log. */
  @Test
  void deploysDockerfileAndShowsLog() throws Exception {
    File dockerfile = dockerfile("FROM scratch\nENV GREETING=hi\nWORKDIR /srv\nCOPY hello.txt .\nCMD [\"/bin/sh\", \"-c\", \"echo $GREETING; cat hello.txt\"]\n");
    Log log = new Log();
    DockerAgentDeployment deployment = myRuntime.executeAgentTask(() -> myRuntime.getAgent().createDeployment(new DockerAgentDeploymentConfig.Adapter() {
      @Override
      public File getFile() {
        return dockerfile;
      }

      @Override
      public String getImageTag() {
        return "demo:1";
      }

      @Override
      public String getContainerName() {
        return "demo";
      }
    }, log, new com.intellij.docker.DockerAgentPathMapperImpl(null)));
    DockerAgentApplication.ContainerUpdateResult result = myRuntime.executeAgentTask(deployment::deploy);
    assertNotNull(result.getImageId());
    assertEquals(0, (int)myRuntime.executeAgentTask(deployment::waitForExit));
    String text = log.await("hello from the image");
    assertTrue(text.contains("Successfully tagged demo:1"), text);
    assertTrue(text.contains("hi\n"), text);
    assertNotNull(myRuntime.findContainerByName("demo"));
  }

  /** With another context folder: the Dockerfile copied into it is removed again when the build options can't be read. */
  @Test
  void copiedDockerfileIsRemovedWhenBuildOptionsFail() throws Exception {
    File dockerfile = dockerfile("FROM scratch\n");
    File context = Files.createDirectories(myDir.resolve("context")).toFile();
    DockerAgentDeployment deployment = myRuntime.executeAgentTask(() -> myRuntime.getAgent().createDeployment(new DockerAgentDeploymentConfig.Adapter() {
      @Override
      public File getFile() {
        return dockerfile;
      }

      @Override
      public File getCustomContextFolder() {
        return context;
      }

      @Override
      public String[] getCustomBuildOptions() {
        return new String[]{"--no-such-option"};
      }
    }, new Log(), new com.intellij.docker.DockerAgentPathMapperImpl(null)));
    assertThrows(Exception.class, () -> myRuntime.executeAgentTask(deployment::deploy));
    assertFalse(Files.exists(context.toPath().resolve("Dockerfile")));
  }

  /** A container of an image runs for an SDK; its output is collected. */
  @Test
  void runsContainerAndCollectsOutput() throws Exception {
    File dockerfile = dockerfile("FROM scratch\nWORKDIR /work\nCOPY hello.txt .\n");
    Log log = new Log();
    myRuntime.executeAgentTask(() -> myRuntime.getAgent().createDeployment(new DockerAgentDeploymentConfig.Adapter() {
      @Override
      public File getFile() {
        return dockerfile;
      }

      @Override
      public String getImageTag() {
        return "sdk";
      }

      @Override
      public boolean isBuildImageOnly() {
        return true;
      }
    }, log, new com.intellij.docker.DockerAgentPathMapperImpl(null)).deploy());
    RemoteDockerApplicationRuntime run =
      RemoteDockerApplicationRuntime.create(myRuntime, new DockerAgentDeploymentConfigImpl("sdk").withCommand("/bin/sh", "-c", "cat hello.txt; echo oops >&2; exit 3"));
    ProcessOutput output = run.startAndGetOutput();
    assertEquals(3, output.getExitCode());
    assertEquals("hello from the image\n", output.getStdout());
    assertEquals("oops\n", output.getStderr());
  }

  /** What a deployment logs, line by line. */
  static final class Log implements CloudAgentLoggingHandler {
    private final List<String> myLines = new ArrayList<>();

    @Override
    public synchronized void println(String message) {
      myLines.add(message);
      notifyAll();
    }

    @Override
    public boolean isTtySupported() {
      return false;
    }

    @Override
    public LogListener getOrCreateLogListener(String pipeName) {
      return new LogListener() {
        @Override
        public void lineLogged(String line) {
          println(line);
        }

        @Override
        public void close() {
        }
      };
    }

    @Override
    public void createTerminal(String pipeName, OutputStream terminalInput, InputStream terminalOutput, InputStream stderr) {
    }

    synchronized String await(String expected) throws InterruptedException {
      long end = System.currentTimeMillis() + 10_000;
      while (!String.join("\n", myLines).contains(expected) && System.currentTimeMillis() < end) wait(100);
      return String.join("\n", myLines) + "\n";
    }
  }
}
