package com.jetbrains.python.docker;

import backend.engine.DockerEngine;
import backend.start.Start;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl;
import com.jetbrains.python.remote.PyRemoteInterpreterManagerImpl;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Test setup: the Docker engine stand-in with a Docker server ("Docker") pointed at it, an image "python-sdk" (its interpreter is this
 * machine's python3), a project, and Python interpreters in its containers and in a compose service of it.
 */
final class PyDockerFixture implements AutoCloseable {
  /**
   * Used as the interpreter path inside containers of the image and as the host python3 that test
   * scripts exec.
   */
  static final String PYTHON = "/usr/bin/python3";

  final DockerEngine engine;
  final Path projectDir;
  final Project project;
  final RemoteDockerRuntime docker;

  PyDockerFixture(Path dir) throws Exception {
    // The engine comes first: the Docker server below is pointed at its API URL.
    engine = new DockerEngine(dir.resolve("engine"));
    projectDir = Files.createDirectories(dir.resolve("project"));
    project = Start.boot(projectDir);
    DockerCloudConfiguration configuration = new DockerCloudConfiguration();
    configuration.setApiUrl(engine.getApiUrl());
    // The server registry is process-wide, so a fixture of an earlier test class may have
    // registered "Docker" already; then only its API URL is moved to this engine. SDK credentials
    // find the server by that name.
    if (RemoteServersManager.getInstance().findByName("Docker", DockerCloudType.getInstance()) == null) {
      RemoteServersManager.getInstance().addServer(new RemoteServerImpl<>("Docker", DockerCloudType.getInstance(), configuration));
    }
    else {
      RemoteServersManager.getInstance().findByName("Docker", DockerCloudType.getInstance()).getConfiguration().setApiUrl(engine.getApiUrl());
    }
    // Built from this fixture's configuration in both branches. It carries the same API URL as the
    // registered server.
    docker = RemoteDockerRuntime.create(configuration, null);
    Path image = Files.createDirectories(dir.resolve("image"));
    // The tag "python-sdk" is what the SDK credentials and the tests' compose files name, so
    // building it must finish before any SDK is used.
    Files.writeString(image.resolve("Dockerfile"), "FROM scratch\nWORKDIR /srv\n");
    RemoteDockerApplicationRuntime.create(docker, new DockerAgentDeploymentConfig.Adapter() {
      @Override
      public File getFile() {
        return image.resolve("Dockerfile").toFile();
      }

      @Override
      public String getImageTag() {
        return "python-sdk";
      }

      @Override
      public boolean isBuildImageOnly() {
        return true;
      }
    });
  }

  @Override
  public void close() throws Exception {
    // The registered server and the SDKs added to the table stay after this. A later fixture
    // reuses the server entry.
    engine.close();
  }

  /**
   * Creates missing folders and replaces an existing file of that path. The path is relative to
   * the project folder.
   */
  Path write(String relative, String text) throws Exception {
    Path file = projectDir.resolve(relative);
    Files.createDirectories(file.getParent());
    return Files.writeString(file, text);
  }

  /** An interpreter in containers of the image, added to the SDK table. */
  Sdk dockerSdk() throws Exception {
    return dockerSdk(PYTHON);
  }

  /** The interpreter of that path in containers of the image, added to the SDK table. */
  Sdk dockerSdk(String interpreterPath) throws Exception {
    DockerCredentialsHolder credentials = new DockerCredentialsHolder();
    // Must match the server name registered in the constructor.
    credentials.setAccountName("Docker");
    credentials.setImageName("python-sdk");
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData(interpreterPath, false);
    data.setCredentials(DockerCredentialsType.getInstance().getCredentialsKey(), credentials);
    data.setHelpersPath(DockerCredentialsType.getInstance().getDefaultHelpersPath());
    return addSdk(data);
  }

  /** An interpreter in the service of the compose file (its image the fixture's). */
  Sdk composeSdk(Path composeFile, String service) throws Exception {
    DockerComposeCredentialsHolder credentials = new DockerComposeCredentialsHolder();
    credentials.setAccountName("Docker");
    // The path goes in as given, so pass an absolute one.
    credentials.setComposeFilePaths(List.of(composeFile.toString()));
    credentials.setComposeServiceName(service);
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData(PYTHON, false);
    data.setCredentials(DockerComposeCredentialsType.getInstance().getCredentialsKey(), credentials);
    data.setHelpersPath(DockerComposeCredentialsType.getInstance().getDefaultHelpersPath());
    return addSdk(data);
  }

  private static Sdk addSdk(PyRemoteSdkAdditionalData data) throws Exception {
    PyRemoteInterpreterManagerImpl manager = (PyRemoteInterpreterManagerImpl)PythonRemoteInterpreterManager.getInstance();
    Sdk sdk = manager.createRemoteSdk(null, data, null, ProjectJdkTable.getInstance().getAllJdks());
    // The table is global. Each call adds one more SDK, and none is removed.
    ProjectJdkTable.getInstance().addJdk(sdk);
    return sdk;
  }

  /** Starts the process and gives what it printed once it ended. */
  static String output(ProcessHandler handler) {
    // A synchronized buffer, because text may arrive on the handler's threads while this thread
    // waits.
    StringBuffer output = new StringBuffer();
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) { output.append(event.getText()); }
    });
    // The listener is added before starting, so no early output is lost.
    handler.startNotify();
    // Waits at most one minute. The message carries what was printed so far.
    if (!handler.waitFor(60_000)) throw new AssertionError("process did not end: " + output);
    // Windows line ends become "\n", so tests can compare with plain literals.
    return output.toString().replace("\r\n", "\n");
  }

  /** What the job prints. */
  static String printed(Runnable job) {
    PrintStream old = System.out;
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    // Autoflush, and the same charset as the decoding below. Text printed by other threads during
    // the job is captured too.
    System.setOut(new PrintStream(text, true, StandardCharsets.UTF_8));
    try {
      job.run();
    }
    finally {
      // Restored even when the job throws, for example on a failed assertion.
      System.setOut(old);
    }
    return text.toString(StandardCharsets.UTF_8);
  }

  /** A stored Python run configuration of the script on the interpreter, with the elements (the extensions' settings) added. */
  Path runConfiguration(String name, String script, Sdk sdk, String extra) throws Exception {
    // The values go into the XML unescaped, so they must not contain quotes, '<' or '&'. "extra"
    // is raw elements inside the configuration. Files under ".run" are read as stored run
    // configurations.
    return write(".run/" + name + ".run.xml",
                 "<component name=\"ProjectRunConfigurationManager\">\n" +
                 "  <configuration default=\"false\" name=\"" + name + "\" type=\"PythonConfigurationType\" factoryName=\"Python\">\n" +
                 "    <option name=\"SDK_HOME\" value=\"" + sdk.getHomePath() + "\" />\n" +
                 "    <option name=\"WORKING_DIRECTORY\" value=\"$PROJECT_DIR$\" />\n" +
                 "    <option name=\"SCRIPT_NAME\" value=\"$PROJECT_DIR$/" + script + "\" />\n" + extra +
                 "  </configuration>\n" +
                 "</component>\n");
  }
}
