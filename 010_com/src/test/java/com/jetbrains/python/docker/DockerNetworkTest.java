package com.jetbrains.python.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.NetworkInterface;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * How a container reaches this machine: the host address for the server's kind of connection (a Unix socket: the docker0
 * interface's address; a machine: VirtualBox's fixed address), the engine's address for published ports, and the socket providers of
 * the connection data.
 */
class DockerNetworkTest {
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

  private static DockerCloudConfiguration configuration(String apiUrl, String machine) {
    DockerCloudConfiguration configuration = new DockerCloudConfiguration();
    configuration.setApiUrl(apiUrl);
    configuration.setMachine(machine);
    return configuration;
  }

  @Test
  void hostAddressFollowsTheConnectionKind() throws Exception {
    assertEquals("10.0.2.2", DockerNetworkUtilKt.getHostAddress(configuration("tcp://192.168.99.100:2376", "default")));
    IllegalStateException noAddress =
      assertThrows(IllegalStateException.class, () -> DockerNetworkUtilKt.getHostAddress(configuration(ourFixture.engine.getApiUrl(), null)));
    assertEquals("Host address cannot be detected for " + ourFixture.engine.getApiUrl() + " Docker connection", noAddress.getMessage());
    if (NetworkInterface.getByName("docker0") == null) {
      IllegalStateException noInterface =
        assertThrows(IllegalStateException.class, () -> DockerNetworkUtilKt.getHostAddress(configuration("unix:///var/run/docker.sock", null)));
      assertEquals("Network interface docker0 could not be found", noInterface.getMessage());
    }
    assertEquals("127.0.0.1", DockerNetworkUtilKt.getInterfaceHostAddress("lo"));
  }

  @Test
  void engineAddressIsTheApiUrlsHostOrNoneForASocket() {
    assertEquals("127.0.0.1", DockerNetworkUtilKt.getDockerEngineAddress(configuration(ourFixture.engine.getApiUrl(), null)));
    assertNull(DockerNetworkUtilKt.getDockerEngineAddress(configuration("unix:///var/run/docker.sock", null)));
    assertThrows(IllegalArgumentException.class, () -> DockerNetworkUtilKt.getDockerEngineAddress(configuration(null, null)));
  }

  @Test
  void connectionDataGiveTheSocketProviderOfTheServer() throws Exception {
    DockerCredentialsHolder credentials = new DockerCredentialsHolder();
    credentials.setAccountName("Docker");
    credentials.setImageName("python-sdk");
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData(PyDockerFixture.PYTHON, false);
    data.setCredentials(DockerCredentialsType.getInstance().getCredentialsKey(), credentials);
    PyDockerProcessConnectionData connectionData = PyDockerProcessUtil.getPyDockerProcessConnectionData(data);

    assertInstanceOf(DockerSocketToLocalHostProvider.class, connectionData.getPyRemoteSocketToLocalHostProvider());
    assertEquals(Pair.create("10.0.2.2", 5678), connectionData.getPyRemoteSocketToLocalHostProvider().getRemoteSocket(5678));
    assertEquals(String.valueOf("python-sdk".hashCode()), connectionData.getId());

    credentials.setAccountName("Elsewhere");
    RemoteSdkException noServer = assertThrows(RemoteSdkException.class, connectionData::getAccount);
    assertTrue(noServer.getMessage().contains("Elsewhere"), noServer.getMessage());
  }

  @Test
  void gatewayProviderOfAMissingInterfaceFailsOnlyWhenAsked() throws Exception {
    if (NetworkInterface.getByName("docker0") != null) return;
    DockerNetworkInterfaceGatewayProvider provider = DockerNetworkInterfaceGatewayProvider.newDockerNetworkInterfaceProvider();
    RemoteSdkException e = assertThrows(RemoteSdkException.class, () -> provider.getRemoteSocket(5678));
    assertEquals("Could not find docker0 network interface", e.getMessage());
  }
}
