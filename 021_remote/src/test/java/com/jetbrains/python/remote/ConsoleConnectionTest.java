package com.jetbrains.python.remote;

import backend.start.ActionVerb;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.SshConnectionProvider;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.plugins.webDeployment.servers.SshServer;
import com.jetbrains.python.console.PyConsoleProcessHandler;
import com.jetbrains.python.console.PydevConsoleCommunication;
import com.jetbrains.python.console.PythonConsoleView;
import com.jetbrains.python.remote.console.PyRemoteConsoleProcessHandler;
import com.jetbrains.python.remote.console.PyRemoteSdkConnectionProvider;
import com.jetbrains.python.remote.console.PyRemoteSdkConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The SSH connections of remote interpreters for the terminal and the console: the registered provider lists the SDK and
 * connects by its id and as the project's interpreter; a remote console's handler forwards a remote port to a local one and
 * ends the console; the Python Console action runs its input on the project's SSH interpreter.
 */
class ConsoleConnectionTest {
  @TempDir
  static Path ourTemp;
  private static SshServer ourServer;
  private static Project ourProject;
  private static Sdk ourSdk;

  @BeforeAll
  static void start() throws Exception {
    ourServer = new SshServer(Files.createDirectories(ourTemp.resolve("sshd")));
    Path folder = Files.createDirectories(ourTemp.resolve("project/.idea"));
    ourProject = RemoteFixture.openProject(folder.getParent(), ourTemp.resolve("config"));
    ourSdk = new PyRemoteInterpreterFactory().createUnfinished(RemoteFixture.sshData(ourServer, ourTemp.resolve("helpers")), List.of());
    ProjectJdkTable.getInstance().addJdk(ourSdk);
    Files.writeString(folder.resolve("misc.xml"), "<project version=\"4\"><component name=\"ProjectRootManager\" project-jdk-name=\"" +
                                                  ourSdk.getName() + "\"/></project>");
  }

  @AfterAll
  static void stop() throws Exception {
    ourServer.close();
  }

  private static PyRemoteSdkConnectionProvider provider() {
    return SshConnectionProvider.EP_NAME.findExtensionOrFail(PyRemoteSdkConnectionProvider.class);
  }

  private static RemoteCredentials credentials(RemoteConnector connector) {
    RemoteCredentials[] result = new RemoteCredentials[1];
    connector.produceRemoteCredentials(credentials -> result[0] = credentials);
    return result[0];
  }

  @Test
  void listedInterpreterConnectsByItsIdAndAsTheProjectsInterpreter() throws Exception {
    RemoteConnector listed = provider().collectRemoteConnectors().stream()
      .filter(connector -> connector.getName().equals(ourSdk.getName())).findFirst().orElseThrow();
    RemoteConnector byId = provider().getRemoteConnector(RemoteConnectionType.REMOTE_SDK, listed.getId(), ourProject, null);
    SshExecProcess process = RemoteCredentialsUtil.processBuilder(RemoteCredentialsUtil.connectionBuilder(credentials(byId)),
                                                                  new GeneralCommandLine("echo", "connected")).start();
    assertEquals("connected\n", new CapturingProcessHandler(process, null, "echo").runProcess().getStdout());

    RemoteConnector current = provider().getRemoteConnector(RemoteConnectionType.DEFAULT_SDK, null, ourProject,
                                                            ModuleManager.getInstance(ourProject).getModules()[0]);
    assertInstanceOf(PyRemoteSdkConnector.class, current);
    assertEquals(((PyRemoteSdkAdditionalData)ourSdk.getSdkAdditionalData()).getSdkId(), current.getName());
    assertEquals(ourServer.port, credentials(current).getPort());
  }

  @Test
  void consoleForwardsRemotePortAndKillEndsIt() throws Exception {
    PyRemoteSdkCredentials credentials = ((PyRemoteSdkAdditionalData)ourSdk.getSdkAdditionalData()).getRemoteSdkCredentials(false);
    String script = "import socket, sys\nport = int(sys.stdin.readline())\nsocket.create_connection(('127.0.0.1', port)).sendall(b'hello')\n" +
                    "print('sent')\nsys.stdin.readline()\n";
    SshExecProcess process = RemoteCredentialsUtil.processBuilder(RemoteCredentialsUtil.connectionBuilder(credentials),
                                                                  new GeneralCommandLine("/usr/bin/python3", "-u", "-c", script)).start();
    PythonConsoleView view = new PythonConsoleView();
    PyConsoleProcessHandler handler = RemoteFixture.manager().createConsoleProcessHandler(
      process, view, new PydevConsoleCommunication(process), "python3", StandardCharsets.UTF_8, null,
      PyRemoteSocketToLocalHostProviderFactory.ssh(RemoteCredentialsUtil.connectionBuilder(credentials), credentials));
    handler.startNotify();
    try (ServerSocket local = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
      Pair<String, Integer> remote = ((PyRemoteConsoleProcessHandler)handler).getRemoteSocket(local.getLocalPort());
      OutputStream input = process.getOutputStream();
      input.write((remote.second + "\n").getBytes(StandardCharsets.UTF_8));
      input.flush();
      try (Socket accepted = local.accept()) {
        assertEquals("hello", new String(accepted.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    ((PyRemoteConsoleProcessHandler)handler).killProcess();
    assertTrue(handler.waitFor(30_000));
    assertTrue(view.getText().contains("sent"), view.getText());
    assertNotNull(((PyRemoteConsoleProcessHandler)handler).getMappingSettings());
  }

  private static String pythonConsole(String input) {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      assertTrue(ActionVerb.run(ourProject, new String[]{"action", "PyRunConsole"}));
    }
    finally {
      System.setIn(in);
      System.setOut(out);
    }
    return printed.toString(StandardCharsets.UTF_8);
  }

  @Test
  void pythonConsoleActionRunsTheInputOnTheProjectsInterpreter() {
    String printed = pythonConsole("print(6*7)\n");
    assertTrue(printed.contains(">>> print(6*7)\n42\n>>> "), printed);
  }

  // As the IDE's console starts: the working folder (here mapped to the project's remote copy) is on sys.path.
  @Test
  void pythonConsoleImportsTheProjectsModulesFromItsRemoteCopy() throws Exception {
    Path remote = Files.createDirectories(ourTemp.resolve("remote"));
    Files.writeString(remote.resolve("mathbits.py"), "def twice(x): return 2*x\n");
    RemoteMappingsManager.Mappings mappings = new RemoteMappingsManager.Mappings();
    mappings.setServerId(PyRemoteInterpreterManagerImpl.PYTHON_PREFIX, ((PyRemoteSdkAdditionalData)ourSdk.getSdkAdditionalData()).getSdkId());
    mappings.setSettings(List.of(new PathMappingSettings.PathMapping(ourProject.getBasePath(), remote.toString())));
    RemoteMappingsManager.getInstance(ourProject).setForServer(mappings);
    String printed = pythonConsole("import mathbits\nprint(mathbits.twice(21))\nimport nomathbits\n");
    assertTrue(printed.contains(">>> print(mathbits.twice(21))\n42\n"), printed);
    assertTrue(printed.contains("ModuleNotFoundError: No module named 'nomathbits'"), printed);
  }

  @Test
  void anInterpreterOfAnotherKindOfDataIsListedWithoutFailing() {
    Sdk other = new PyRemoteInterpreterFactory().createUnfinished(RemoteFixture.sshData(ourServer, ourTemp.resolve("helpers")), List.of(ourSdk));
    com.intellij.openapi.projectRoots.SdkModificator modificator = other.getSdkModificator();
    modificator.setSdkAdditionalData(new PyRemoteSdkAdditionalDataBase("/usr/bin/python3", false) {
    });
    modificator.commitChanges();
    ProjectJdkTable.getInstance().addJdk(other);
    try {
      assertTrue(provider().collectRemoteConnectors().stream().anyMatch(connector -> connector.getName().equals(other.getName())));
      assertNotNull(provider().getRemoteConnector(RemoteConnectionType.REMOTE_SDK,
                                                  ((PyRemoteSdkAdditionalDataBase)other.getSdkAdditionalData()).getSdkId(), ourProject, null));
    }
    finally {
      ProjectJdkTable.getInstance().removeJdk(other);
    }
  }
}
