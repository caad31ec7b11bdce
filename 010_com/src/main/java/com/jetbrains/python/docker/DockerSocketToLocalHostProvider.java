/*
 * Gives containers a fixed host address for reaching a local port, passing the port through
 * unchanged.
 */
package com.jetbrains.python.docker;

import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import org.jetbrains.annotations.NotNull;

public class DockerSocketToLocalHostProvider implements PyRemoteSocketToLocalHostProvider {
  private static final String DEFAULT_HOST_ADDRESS_FOR_VM = "10.0.2.2";

  @NotNull private final String myHostAddress;

  public DockerSocketToLocalHostProvider(@NotNull String hostAddress) {myHostAddress = hostAddress;}

  @NotNull
  @Override
  public Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException {
    // Every port maps to the same configured host.
    return Pair.create(myHostAddress, localPort);
  }

  @NotNull
  public static DockerSocketToLocalHostProvider forVirtualBox() {
    return new DockerSocketToLocalHostProvider(DEFAULT_HOST_ADDRESS_FOR_VM);
  }
}
