package com.jetbrains.python.remote;

import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import org.jetbrains.annotations.NotNull;

/**
 * Gives a remote process a host and port on its machine that reach a port of this machine (a debugger's or console's).
 */
public interface PyRemoteSocketToLocalHostProvider extends AutoCloseable {
  /** The remote host and port that lead to the local port (made when first asked). */
  @NotNull
  Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException;

  /** Ends the forwarding (none to end by default). */
  @Override
  default void close() {
  }
}
