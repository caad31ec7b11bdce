// Stand-in for the IDE's Python plug-in: what a run on a remote interpreter asks of its process, on the command line: to take
// connections from outside (a web server), the web server's host and port.
package com.jetbrains.python.run;

import com.google.common.net.HostAndPort;
import com.intellij.openapi.util.Key;

public final class PyRemoteProcessStarter {
  public static final Key<Boolean> OPEN_FOR_INCOMING_CONNECTION = Key.create("OPEN_FOR_INCOMING_CONNECTION");
  public static final Key<HostAndPort> WEB_SERVER_HOST_AND_PORT = Key.create("WEB_SERVER_HOST_AND_PORT");

  private PyRemoteProcessStarter() { }
}
