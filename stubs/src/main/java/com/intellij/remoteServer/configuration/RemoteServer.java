// Stand-in for the host IDE's remote-server framework: a server the user set up: a name, its type and its settings.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;

public interface RemoteServer<C extends ServerConfiguration> {
  String getName();

  ServerType<C> getType();

  C getConfiguration();
}
