// Stand-in for the host IDE's remote-access framework: a remote machine a tool can connect to, giving its credentials.
package com.intellij.remote;

import com.intellij.util.Consumer;

public interface RemoteConnector {
  String getId();

  String getName();

  RemoteConnectionType getType();

  void produceRemoteCredentials(Consumer<? super RemoteCredentials> consumer);

  Object getConnectorKey();
}
