package com.intellij.docker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Docker tools' paths applied on their settings page (`./start show Docker.Tools --set ...`) are kept by the settings store
 * (through 013's settings-sync storage) and read back by the next start of the host.
 */
class DockerSettingsTest {
  @Test
  void toolPathsAppliedOnThePageAreReadByTheNextStart(@TempDir Path dir) throws Exception {
    start(dir, "--set", "Docker executable:=/opt/tools/docker", "--set", "Docker Compose executable:=/opt/tools/docker-compose");
    String next = start(dir);
    assertTrue(next.contains("Docker executable:: '/opt/tools/docker'") && next.contains("Docker Compose executable:: '/opt/tools/docker-compose'"), next);
  }

  /** Runs `./start show Docker.Tools ARGS...` in the folder, with a config folder of its own, and gives what it printed. */
  private static String start(Path dir, String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
                                                   "-Dhost.config.path=" + dir.resolve("config"), "-cp", System.getProperty("java.class.path"),
                                                   "backend.start.Start", "show", "Docker.Tools"));
    command.addAll(List.of(args));
    Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    assertEquals(0, process.waitFor(), output);
    return output;
  }
}
