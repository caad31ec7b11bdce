package com.jetbrains.python.docker;

import backend.start.RunVerb;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.python.debugger.PyDebugProcess;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Under the Debug executor a run on a Docker interpreter starts the debugger helper in the container listening on a port
 * published to the host; the debug session connects to the engine's host at that port, and only then the script runs.
 */
class DockerDebugTest {
  @TempDir
  static Path ourDir;
  private static PyDockerFixture ourFixture;

  @BeforeAll
  static void start() throws Exception {
    ourFixture = new PyDockerFixture(ourDir);
  }

  @AfterAll
  static void stop() throws Exception {
    ourFixture.close();
  }

  @Test
  void debugSessionConnectsToTheHelperInTheContainer() throws Exception {
    Sdk sdk = ourFixture.dockerSdk();
    ourFixture.write("debugged.py", "print('debugged', 6 * 7)\n");
    Path run = ourFixture.runConfiguration("debugged", "debugged.py", sdk, "");
    String printed = PyDockerFixture.printed(() -> assertTrue(RunVerb.run(ourFixture.project, run, -1, "Debug")));
    assertTrue(printed.contains("debugged 42"), printed);
    List<XDebugSession> sessions = XDebuggerManager.getInstance(ourFixture.project).getDebugSessions();
    PyDebugProcess process = (PyDebugProcess)sessions.get(sessions.size() - 1).getDebugProcess();
    assertTrue(process.waitForConnection(0));
    assertEquals("127.0.0.1", process.getHost());
    assertTrue(process.getPort() >= 50000 && process.getPort() < 60000, String.valueOf(process.getPort()));
  }
}
