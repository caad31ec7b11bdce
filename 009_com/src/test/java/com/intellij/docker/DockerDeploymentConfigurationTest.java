package com.intellij.docker;

import backend.start.Start;
import com.intellij.docker.action.DockerDeleteProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Where a deployment's debug port is forwarded (its container's JSON settings), and the question before deleting containers and images. */
class DockerDeploymentConfigurationTest {
  @TempDir Path myDir;

  @AfterEach
  void forgetAnswers() {
    // Clears the answers a test set, so a later test's dialog gets none of them.
    Messages.setTestDialog(null);
  }

  private String debugPort(String json) throws Exception {
    // Each call boots a project on the same temporary folder and rewrites container.json there.
    Project project = Start.boot(myDir);
    Path file = Files.writeString(myDir.resolve("container.json"), json);
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
    // 5005 is the host port looked for among the container's port bindings.
    configuration.setDebugPort(5005);
    configuration.setSystemDependentJSONFilePath(file.toString());
    return configuration.getRemoteDebugPort(project);
  }

  @Test
  void debugPortIsTheContainerPortBoundToItOnTheHost() throws Exception {
    // The answer is the container port ("8000") whose binding has HostPort 5005; the binding of
    // 80/tcp to 9999 is passed over.
    assertEquals("8000", debugPort("{\"HostConfig\": {\"PortBindings\": {\"80/tcp\": [{\"HostPort\": \"9999\"}], " +
                                   "\"8000/tcp\": [{\"HostIp\": \"0.0.0.0\", \"HostPort\": \"5005\"}]}}}"));
    // A binding to another host port, a HostConfig that isn't an object, a top-level array and no
    // JSON file at all each give null.
    assertNull(debugPort("{\"HostConfig\": {\"PortBindings\": {\"8000/tcp\": [{\"HostPort\": \"5006\"}]}}}"));
    assertNull(debugPort("{\"HostConfig\": \"none\"}"));
    assertNull(debugPort("[]"));
    assertNull(new DockerDeploymentConfiguration().getRemoteDebugPort(Start.boot(myDir)));
  }

  @Test
  void deletionAsksForTheKindsAndNumbersSelected() {
    List<String> asked = new ArrayList<>();
    // Only the first question is answered Yes, so the second call returns false.
    Messages.setTestDialog(message -> {
      asked.add(message);
      return asked.size() == 1 ? Messages.YES : Messages.NO;
    });
    assertTrue(DockerDeleteProvider.getUserConfirmation(1, 0));
    assertFalse(DockerDeleteProvider.getUserConfirmation(2, 3));
    assertEquals(List.of("Are you sure you want to delete the selected image?",
                         "Are you sure you want to delete 3 selected containers and 2 selected images?"), asked);
    // A selection of nothing is rejected rather than asked about.
    assertThrows(IllegalArgumentException.class, () -> DockerDeleteProvider.getUserConfirmation(0, 0));
  }
}
