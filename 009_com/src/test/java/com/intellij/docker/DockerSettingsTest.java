package com.intellij.docker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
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
    // Each "--set" takes "label:=value". This first start applies the values, and the store keeps
    // them.
    start(dir, "--set", "Docker executable:=/opt/tools/docker", "--set", "Docker Compose executable:=/opt/tools/docker-compose");
    // A second process with no "--set" can show only what the store kept.
    String next = start(dir);
    // The page prints each setting as "label:: 'value'".
    assertTrue(next.contains("Docker executable:: '/opt/tools/docker'") && next.contains("Docker Compose executable:: '/opt/tools/docker-compose'"), next);
  }

  /** The Docker server set in the config folder's cloudConfig/remote-servers.xml is read from there and written back there. */
  @Test
  void dockerServerIsReadFromAndWrittenToOneFile(@TempDir Path dir) throws Exception {
    // The same folder that start passes as host.config.path.
    Path servers = Files.createDirectories(dir.resolve("config/cloudConfig")).resolve("remote-servers.xml");
    Files.writeString(servers, "<application><component name=\"RemoteServers\"><remote-server name=\"Docker\" type=\"docker\"><configuration>" +
                               "<option name=\"apiUrl\" value=\"tcp://127.0.0.1:9\"/></configuration></remote-server></component></application>");
    start(dir);
    // The store writes " />" with a space, which the file written above lacks, so a match shows
    // the file was written back and not just left alone.
    assertTrue(Files.readString(servers).contains("<option name=\"apiUrl\" value=\"tcp://127.0.0.1:9\" />"), Files.readString(servers));
  }

  /** Runs `./start show Docker.Tools ARGS...` in the folder, with a config folder of its own, and gives what it printed. */
  private static String start(Path dir, String... args) throws Exception {
    // Runs with the test's own java and class path, headless so no window is needed.
    List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
                                                   "-Dhost.config.path=" + dir.resolve("config"), "-cp", System.getProperty("java.class.path"),
                                                   "backend.start.Start", "show", "Docker.Tools"));
    command.addAll(List.of(args));
    // Error output is merged in, so a failure message shows everything the process printed.
    Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    // All output is read before waiting, so a full pipe can't hold the process up.
    String output = new String(process.getInputStream().readAllBytes());
    // A nonzero exit fails the test, with the output as the message.
    assertEquals(0, process.waitFor(), output);
    return output;
  }
}
