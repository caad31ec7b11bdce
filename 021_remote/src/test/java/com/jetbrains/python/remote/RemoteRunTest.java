package com.jetbrains.python.remote;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.plugins.webDeployment.servers.SshServer;
import com.jetbrains.python.sdk.PythonRemoteInterpreterSupport;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A Python script runs on an SSH interpreter (the test's OpenSSH server, this machine's python3) as the Python plug-in runs
 * it (through the manager its descriptor registers), with the project folder mapped to the remote one and the helpers uploaded.
 */
class RemoteRunTest {
  @TempDir
  static Path ourTemp;
  private static SshServer ourServer;

  @BeforeAll
  static void startServer() throws Exception {
    ourServer = new SshServer(Files.createDirectories(ourTemp.resolve("sshd")));
  }

  @AfterAll
  static void stopServer() throws Exception {
    ourServer.close();
  }

  @Test
  void scriptRunsRemotelyWithMappedPathsAndUploadedHelpers() throws Exception {
    Path local = Files.createDirectories(ourTemp.resolve("project"));
    Path remote = Files.createDirectories(ourTemp.resolve("remote"));
    String script = "import os, sys\nprint('cwd', os.getcwd())\nprint('args', sys.argv[1:])\nprint('pythonpath', os.environ['PYTHONPATH'])\n";
    Files.writeString(local.resolve("job.py"), script);
    Files.writeString(remote.resolve("job.py"), script);
    Project project = RemoteFixture.openProject(local, ourTemp.resolve("config"));
    PyRemoteSdkAdditionalData data = RemoteFixture.sshData(ourServer, ourTemp.resolve("helpers"));
    Sdk sdk = RemoteFixture.manager().createRemoteSdk(project, data, null, List.of());
    ProjectJdkTable.getInstance().addJdk(sdk);
    RemoteMappingsManager.Mappings mappings = new RemoteMappingsManager.Mappings();
    mappings.setServerId(PyRemoteInterpreterManagerImpl.PYTHON_PREFIX, data.getSdkId());
    mappings.setSettings(List.of(new PathMappingSettings.PathMapping(local.toString(), remote.toString())));
    RemoteMappingsManager.getInstance(project).setForServer(mappings);

    GeneralCommandLine commandLine = new GeneralCommandLine(sdk.getHomePath(), local.resolve("job.py").toString(), local.resolve("in.txt").toString())
      .withWorkDirectory(local.toString()).withEnvironment("PYTHONPATH", local.toString());
    String output = RemoteFixture.output(PythonRemoteInterpreterSupport.getInstance().startRemoteProcess(project, commandLine, sdk));

    assertTrue(output.contains("cwd " + remote), output);
    assertTrue(output.contains("args ['" + remote.resolve("in.txt") + "']"), output);
    assertTrue(output.contains("pythonpath " + remote), output);
    assertTrue(Files.isRegularFile(ourTemp.resolve("helpers/generator3.py")));
    assertTrue(Files.isRegularFile(ourTemp.resolve("helpers/pydev/pydevd.py")));
    assertTrue(sdk.getVersionString().startsWith("Python 3"), sdk.getVersionString());
  }

  @Test
  void unreachableServerFailsBeforeAnythingRuns() {
    PyRemoteSdkAdditionalData data = RemoteFixture.sshData(ourServer, ourTemp.resolve("helpers2"));
    ((com.intellij.remote.RemoteCredentialsHolder)data.getRemoteSdkDataKey()).setPort(1);
    assertThrows(RemoteSdkException.class, () -> RemoteFixture.manager().startRemoteProcess(
      null, data.getRemoteSdkCredentials(false), new GeneralCommandLine("python3", "-c", "print(1)"), new PyRemotePathMapper()));
    assertFalse(Files.exists(ourTemp.resolve("helpers2")));
  }

  @Test
  void helpersUploadLeavesOutCompiledFilesAndExcludedFolders() throws Exception {
    Path helpers = Files.createDirectories(ourTemp.resolve("local-helpers/helpers"));
    for (String file : List.of("generator3.py", "generator3.pyc", "tools/t.py", "pydev/pydevd.py", "pydev/tests/t.py", "docutils/d.py")) {
      Files.createDirectories(helpers.resolve(file).getParent());
      Files.writeString(helpers.resolve(file), file);
    }
    String old = System.setProperty("python.helpers.path", helpers.toString());
    try {
      PyRemoteSdkAdditionalData data = RemoteFixture.sshData(ourServer, ourTemp.resolve("uploaded"));
      RemoteFixture.manager().uploadHelpersAsync(null, null, null, data.getRemoteSdkCredentials(false), false).get();
    }
    finally {
      if (old == null) System.clearProperty("python.helpers.path"); else System.setProperty("python.helpers.path", old);
    }
    Path uploaded = ourTemp.resolve("uploaded");
    assertTrue(Files.isRegularFile(uploaded.resolve("generator3.py")));
    assertTrue(Files.isRegularFile(uploaded.resolve("pydev/pydevd.py")));
    for (String file : List.of("generator3.pyc", "tools", "pydev/tests", "docutils")) assertFalse(Files.exists(uploaded.resolve(file)), file);
  }
}
