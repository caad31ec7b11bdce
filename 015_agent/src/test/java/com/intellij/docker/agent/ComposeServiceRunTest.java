package com.intellij.docker.agent;

import backend.engine.DockerEngine;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A compose service runs (docker-compose from Debian, on the engine stand-in) with the generated override file. */
class ComposeServiceRunTest {
  @TempDir Path myDir;

  @Test
  void runsServiceWithOverride() throws Exception {
    backend.start.Start.boot(myDir);
    try (DockerEngine engine = new DockerEngine(myDir.resolve("engine"))) {
      Path app = Files.createDirectories(myDir.resolve("app"));
      Files.writeString(app.resolve("Dockerfile"), "FROM scratch\nWORKDIR /srv\n");
      DockerCloudConfiguration account = new DockerCloudConfiguration();
      account.setApiUrl(engine.getApiUrl());
      RemoteDockerRuntime runtime = RemoteDockerRuntime.create(account, null);
      runtime.executeAgentTask(() -> runtime.getAgent().createDeployment(new DockerAgentDeploymentConfig.Adapter() {
        @Override
        public File getFile() {
          return app.resolve("Dockerfile").toFile();
        }

        @Override
        public String getImageTag() {
          return "base";
        }

        @Override
        public boolean isBuildImageOnly() {
          return true;
        }
      }, new DockerAgentEngineTest.Log(), new com.intellij.docker.DockerAgentPathMapperImpl(null)).deploy());
      Path compose = Files.createDirectories(myDir.resolve("proj")).resolve("docker-compose.yml");
      Files.writeString(compose, "version: \"3\"\nservices:\n  web:\n    image: base\n    command: [\"/bin/sh\", \"-c\", \"exit 1\"]\n");
      ComposeServiceRunCmd cmd = new ComposeServiceRunCmd(runtime).withConfigurationPath(List.of(compose.toString())).withServiceName("web")
        .withEnvs(Map.of("COMPOSE_INTERACTIVE_NO_CLI", "1")).withRemove(true).withNoPty(true).withCommand("/bin/sh -c 'echo $$GREETING from $$PWD'").withEnvironment(Map.of("GREETING", "hi"));
      String containerName = cmd.withRemove(false).execDetached();
      DockerAgentApplication container = runtime.findContainerByName(containerName).getAgentApplication();
      assertEquals(0, (int)runtime.executeAgentTask(container::waitForExit));
      String inspection = runtime.executeAgentTask(container::computeInspectJson);
      assertTrue(inspection.contains("\"GREETING=hi\""), inspection);
      assertTrue(inspection.contains("echo $GREETING from $PWD"), inspection);
      assertTrue(inspection.contains("\"com.docker.compose.service\" : \"web\""), inspection);
    }
  }
}
