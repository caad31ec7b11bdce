// Stand-in for the host IDE's platform: network helpers.
package com.intellij.util.net;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

public final class NetUtils {
  private NetUtils() { }

  /** A port free on this machine (at the time of asking). */
  public static int findAvailableSocketPort() {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
