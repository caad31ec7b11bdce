package com.jetbrains.python.docker;

import backend.start.RunVerb;
import com.intellij.openapi.projectRoots.Sdk;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A Python run configuration on a Docker interpreter runs its script in a fresh container of the image (the project folder bound
 * at /opt/project, the helpers from the helpers container), and on a compose interpreter as a "run" of the service.
 */
class DockerRunTest {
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
  void scriptRunsInAContainerOfTheImage() throws Exception {
    Sdk sdk = ourFixture.dockerSdk();
    ourFixture.write("job.py", "import os, sys\nprint('hello from', sys.argv[0].endswith('job.py'), os.environ.get('JETBRAINS_REMOTE_RUN'), 'in', os.getcwd())\n");
    Path run = ourFixture.runConfiguration("job", "job.py", sdk, "");
    String printed = PyDockerFixture.printed(() -> assertTrue(RunVerb.run(ourFixture.project, run, -1, null)));
    // the working folder is the project's, bound at /opt/project
    assertTrue(printed.contains("hello from True 1 in " + ourFixture.projectDir.toRealPath() + "\n"), printed);
    assertTrue(printed.contains("Process finished with exit code 0"), printed);
  }

  @Test
  void scriptRunsInARunOfTheComposeService() throws Exception {
    Path compose = ourFixture.write("docker-compose.yml", "version: \"2.4\"\nservices:\n  app:\n    image: python-sdk\n    environment:\n      GREETING: hi\n");
    Sdk sdk = ourFixture.composeSdk(compose, "app");
    ourFixture.write("greet.py", "import os\nprint(os.environ['GREETING'], 'from compose', os.environ.get('JETBRAINS_REMOTE_RUN'))\n");
    Path run = ourFixture.runConfiguration("greet", "greet.py", sdk, "");
    String printed = PyDockerFixture.printed(() -> assertTrue(RunVerb.run(ourFixture.project, run, -1, null)));
    assertTrue(printed.contains("hi from compose"), printed);
    assertTrue(printed.contains("Process finished with exit code 0"), printed);
  }

  @Test
  void runOnAMissingImageFailsWithTheEnginesAnswer() throws Exception {
    com.intellij.docker.remote.DockerCredentialsHolder credentials = new com.intellij.docker.remote.DockerCredentialsHolder();
    credentials.setAccountName("Docker");
    credentials.setImageName("missing:1");
    com.jetbrains.python.remote.PyRemoteSdkAdditionalData data = new com.jetbrains.python.remote.PyRemoteSdkAdditionalData(PyDockerFixture.PYTHON, false);
    data.setCredentials(com.intellij.docker.remote.DockerCredentialsType.getInstance().getCredentialsKey(), credentials);
    com.intellij.remote.RemoteSdkException e = org.junit.jupiter.api.Assertions.assertThrows(com.intellij.remote.RemoteSdkException.class, () ->
      new DockerProcessStarterManager().executeRemoteProcess(ourFixture.project, new String[]{PyDockerFixture.PYTHON, "--version"}, null, data,
                                                            new com.jetbrains.python.remote.PyRemotePathMapper()));
    assertTrue(e.getMessage().contains("missing"), e.getMessage());
  }
}
