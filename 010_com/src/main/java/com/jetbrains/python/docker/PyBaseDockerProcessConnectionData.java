/*
 * Base connection data for Python Docker processes that picks how a container reaches back to the
 * host. The choice depends on whether the Docker account is a Unix socket and on the host
 * operating system.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.AbstractDockerProcessConnectionData;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.remote.PyRemoteProcessConnectionData;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import org.jetbrains.annotations.NotNull;

public abstract class PyBaseDockerProcessConnectionData extends AbstractDockerProcessConnectionData implements PyRemoteProcessConnectionData {
  public PyBaseDockerProcessConnectionData(@NotNull PyRemoteSdkAdditionalDataBase commonCredentials) {
    super(commonCredentials);
  }

  @NotNull
  @Override
  public PyRemoteSocketToLocalHostProvider getPyRemoteSocketToLocalHostProvider() throws RemoteSdkException {
    // Unix-socket accounts on macOS get a provider that always refuses, while other systems use
    // the docker0 interface address. Accounts that are not Unix sockets use the fixed VirtualBox
    // address.
    if (DockerUtil.isUnixSocket(getAccount())) {
      if (SystemInfo.isMac) {
        return notSupportedOnMacOS();
      }
      else {
        return DockerNetworkInterfaceGatewayProvider.newDockerNetworkInterfaceProvider();
      }
    }
    else {
      return DockerSocketToLocalHostProvider.forVirtualBox();
    }
  }

  @NotNull
  private static PyRemoteSocketToLocalHostProvider notSupportedOnMacOS() {
    // The error is deferred until getRemoteSocket is called, so getting the provider itself still
    // succeeds on macOS.
    return new PyRemoteSocketToLocalHostProvider() {
      @NotNull
      @Override
      public Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException {
        throw new RemoteSdkException(
          "Current action requires connection from container to host, which is not allowed in Docker for Mac");
      }
    };
  }
}
