package com.jetbrains.python.docker;

import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.console.PydevConsoleCommunicationClient;
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator;
import com.jetbrains.python.console.RemoteConsoleProcessData;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Python console of a Docker interpreter (and of a compose one) runs the helpers' console script in a container listening
 * on a free port published to the host; the console connects to it and runs code there.
 */
class DockerConsoleTest {
  private static final String CONSOLE_SCRIPT = "pydev/pydevconsole.py";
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

  /** Starts the console as the Python plug-in does: the creator of the SDK's connection kind, the SDK's mappings. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static RemoteConsoleProcessData startConsole(Sdk sdk) throws Exception {
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    PythonConsoleRemoteProcessCreator creator = PythonConsoleRemoteProcessCreator.EP_NAME.getExtensionList().stream()
      .filter(c -> c.getCredentialsType() == data.getRemoteConnectionType()).findFirst().orElseThrow();
    GeneralCommandLine commandLine = new GeneralCommandLine(data.getInterpreterPath(), PythonHelpersLocator.getHelperPath(CONSOLE_SCRIPT))
      .withWorkDirectory(ourFixture.projectDir.toString());
    return creator.createRemoteConsoleProcess(commandLine, PythonRemoteInterpreterManager.getInstance().setupMappings(ourFixture.project, data, null),
                                              ourFixture.project, data, CONSOLE_SCRIPT, data.getRemoteSdkDataKey());
  }

  @Test
  void consoleRunsCodeInAContainer() throws Exception {
    Sdk sdk = ourFixture.dockerSdk();
    RemoteConsoleProcessData console = startConsole(sdk);
    PydevConsoleCommunicationClient communication = (PydevConsoleCommunicationClient)console.getPydevConsoleCommunication();
    try {
      assertTrue(communication.execInterpreter("def square(x):").more);
      assertTrue(communication.execInterpreter("    return x * x").more);
      assertEquals("", communication.execInterpreter("").out);
      assertEquals("42\n", communication.execInterpreter("print(square(6) + 6)").out);
      assertTrue(communication.execInterpreter("import os; print(os.environ['JETBRAINS_REMOTE_RUN'])").out.startsWith("1"));
    }
    finally {
      communication.close();
      console.getProcessHandler().destroyProcess();
    }
  }

  @Test
  void consoleRunsCodeInAComposeService() throws Exception {
    Path compose = ourFixture.write("docker-compose.yml", "version: \"2.4\"\nservices:\n  app:\n    image: python-sdk\n");
    Sdk sdk = ourFixture.composeSdk(compose, "app");
    RemoteConsoleProcessData console = startConsole(sdk);
    PydevConsoleCommunicationClient communication = (PydevConsoleCommunicationClient)console.getPydevConsoleCommunication();
    try {
      assertEquals("compose 42\n", communication.execInterpreter("print('compose', 6 * 7)").out);
    }
    finally {
      communication.close();
      console.getProcessHandler().destroyProcess();
    }
  }
}
