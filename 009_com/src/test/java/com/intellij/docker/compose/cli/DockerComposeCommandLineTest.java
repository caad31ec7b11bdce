package com.intellij.docker.compose.cli;

import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1Builder;
import com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2Builder;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The compose command lines the builders make, and how option lines are read and split. */
class DockerComposeCommandLineTest {
  private static final List<Path> FILES = List.of(Path.of("/p/docker-compose.yml"), Path.of("/p/override.yml"));

  @Test
  void upCommandLine() {
    DockerComposeUpCliBuilder builder = new DockerComposeUpCliBuilder().withDockerComposeExecutable("docker-compose")
      .withDockerHost("tcp://127.0.0.1:2376").withFiles(FILES).withDetached(true).withNoDeps(true).withForcedBuild(true)
      .withExitCodeFrom("web").withServiceScaled("web", 3).withSubcommandOptions(List.of("--no-color")).withServices("web", "db");
    assertEquals("docker-compose -f /p/docker-compose.yml -f /p/override.yml up -d --no-deps --build --exit-code-from web " +
                 "--abort-on-container-exit --scale web=3 --no-color web db", builder.buildCommandLine().getCommandLineString());
    assertEquals("tcp://127.0.0.1:2376", builder.buildCommandLine().getEnvironment().get("DOCKER_HOST"));
    assertEquals("/p", builder.buildCommandLine().getWorkDirectory().getPath());
  }

  @Test
  void runAndExecCommandLines() {
    DockerComposeRunCliBuilder run = new DockerComposeRunCliBuilder().withDockerComposeExecutable("dc").withFiles(FILES.subList(0, 1))
      .withRemove(true).withNoDeps(true).withContainerName("x y").withPublishPorts(List.of(new DockerComposePort("127.0.0.1", 8080, 80)))
      .withService("web").withCmd(new String[]{"echo", "hi"});
    assertEquals(List.of("dc", "-f", "/p/docker-compose.yml", "run", "--rm", "--no-deps", "--name", "x y", "-p", "127.0.0.1:8080:80", "web", "echo", "hi"),
                 run.buildCommandLine().getCommandLineList());
    DockerComposeExecCliBuilder exec = new DockerComposeExecCliBuilder().withDockerComposeExecutable("dc").withFiles(FILES.subList(0, 1))
      .withDetached(true).withRuntimeEnvironment(Map.of("A", "1")).withService("web").withCmd(new String[]{"ls"});
    assertEquals(List.of("dc", "-f", "/p/docker-compose.yml", "exec", "-d", "-e", "A=1", "web", "ls"), exec.buildCommandLine().getCommandLineList());
  }

  /** The connection variables of a user environment can't override the builder's, and a user environment replaces the parent's. */
  @Test
  void userEnvironmentKeepsConnection() {
    DockerComposeDownCliBuilder builder = new DockerComposeDownCliBuilder().withDockerComposeExecutable("dc").withDockerHost("tcp://a:1")
      .withEnvironment(Map.of("DOCKER_HOST", "tcp://b:2", "X", "y"));
    Map<String, String> environment = builder.buildCommandLine().getEnvironment();
    assertEquals("tcp://a:1", environment.get("DOCKER_HOST"));
    assertEquals("y", environment.get("X"));
  }

  @Test
  void apiUrlSchemaAndVersion() throws Exception {
    assertEquals("tcp://127.0.0.1:2375", DockerComposeCliUtil.fixApiUrlSchema("http://127.0.0.1:2375"));
    assertEquals("tcp://h:2376", DockerComposeCliUtil.fixApiUrlSchema("https://h:2376"));
    assertEquals("unix:///var/run/docker.sock", DockerComposeCliUtil.fixApiUrlSchema("unix:///var/run/docker.sock"));
    assertEquals("1.29.2", DockerComposeCli.INSTANCE.extractDockerComposeVersion("docker-compose version 1.29.2, build unknown\n"));
  }

  /** Option lines are split by option (global files first, then the sub-command and its options); a line that can't be read stays whole. */
  @Test
  void splitsOptionLines() {
    assertEquals(List.of("-f a.yml", "up", "-d", "--scale web=2", "web db"), DockerComposeCliParsersKt.splitCliOptions("-f a.yml up -d --scale web=2 web db"));
    assertEquals(List.of("run", "--rm", "-e A=1", ""), DockerComposeCliParsersKt.splitCliOptions("run --rm -e A=1 web ls"));
    assertEquals(List.of("up --bogus"), DockerComposeCliParsersKt.splitCliOptions("up --bogus"));
    assertEquals(List.of("exec web"), DockerComposeCliParsersKt.splitCliOptions("exec web"));
    assertEquals(List.of("frobnicate"), DockerComposeCliParsersKt.splitCliOptions("frobnicate"));
  }

  @Test
  void portsRoundTrip() {
    assertEquals("0.0.0.0:8000-8010:80-90", new DockerComposePort("0.0.0.0:8000-8010:80-90").getStringValue());
    assertEquals("80", new DockerComposePort("80").getStringValue());
    assertEquals(new DockerComposePort(null, 8080, 80), new DockerComposePort("8080:80"));
  }

  /** An override's volumes_from names a container as its file's version does: version 1 without the "container:" of version 2. */
  @Test
  void volumesFromByVersion() {
    DockerVolumesFrom[] from = {new DockerVolumesFrom() {
      @Override
      public String getContainerId() { return "helpers"; }

      @Override
      public boolean isReadOnly() { return true; }
    }};
    DockerComposeConfigurationV1Builder v1 = new DockerComposeConfigurationV1Builder();
    v1.addService("web").withVolumesFrom(from);
    assertEquals(List.of("helpers:ro"), v1.build().getServices().get("web").volumesFrom);
    DockerComposeConfigurationV2Builder v2 = new DockerComposeConfigurationV2Builder().withVersion("2.4");
    v2.addService("web").withVolumesFrom(from);
    assertEquals(List.of("container:helpers:ro"), v2.build().getServices().get("web").volumesFrom);
  }
}
