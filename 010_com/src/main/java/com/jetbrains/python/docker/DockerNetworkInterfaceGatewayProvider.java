/*
 * Works out which host address a container should use to reach a local port, by reading the
 * addresses of a named host network interface, which the factory fixes as docker0. The port passes
 * through unchanged; only the host part is looked up. A missing interface, an interface with no
 * addresses, or a SocketException from the lookup all surface as RemoteSdkException.
 */
package com.jetbrains.python.docker;

import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

import org.jetbrains.annotations.NotNull;

public class DockerNetworkInterfaceGatewayProvider implements PyRemoteSocketToLocalHostProvider {
  @NotNull private final String myNetworkInterfaceName;

  private DockerNetworkInterfaceGatewayProvider(@NotNull String networkInterfaceName) {
    this.myNetworkInterfaceName = networkInterfaceName;
  }

  @NotNull
  @Override
  public Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException {
    try {
      NetworkInterface networkInterface = NetworkInterface.getByName(myNetworkInterfaceName);
      // NetworkInterface.getByName yields null when no interface has that name.
      if (networkInterface == null) {
        throw new RemoteSdkException("Could not find " + myNetworkInterfaceName + " network interface");
      }
      String hostAddress = getInterfaceHostAddress(networkInterface.getInterfaceAddresses());
      return Pair.create(hostAddress, localPort);
    }
    catch (SocketException e) {
      // Keeps the socket error as the cause so its details are not lost.
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }

  @NotNull
  private String getInterfaceHostAddress(@NotNull Iterable<InterfaceAddress> interfaceAddresses) throws RemoteSdkException {
    String hostAddress = null;
    // Takes the first address that has a broadcast address, which in practice means IPv4, since
    // IPv6 entries have none. Failing that, it keeps the last address seen. For example, an IPv6
    // entry followed by an IPv4 entry returns the IPv4 one, while an IPv6-only list returns the
    // IPv6 entry.
    for (InterfaceAddress interfaceAddress : interfaceAddresses) {
      if (interfaceAddress.getBroadcast() != null) {
        return interfaceAddress.getAddress().getHostAddress();
      }
      else {
        hostAddress = interfaceAddress.getAddress().getHostAddress();
      }
    }
    // Only reached with null when the interface reports no addresses at all.
    if (hostAddress == null) {
      throw new RemoteSdkException("No interface addresses for " + myNetworkInterfaceName + " network interface");
    }
    return hostAddress;
  }

  public static DockerNetworkInterfaceGatewayProvider newDockerNetworkInterfaceProvider() {
    return new DockerNetworkInterfaceGatewayProvider("docker0");
  }
}
