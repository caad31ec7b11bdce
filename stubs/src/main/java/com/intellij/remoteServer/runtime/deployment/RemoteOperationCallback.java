// Stand-in for the host IDE's remote-server framework: the caller's callback of an operation on a server, told of an error.
package com.intellij.remoteServer.runtime.deployment;

public interface RemoteOperationCallback {
  void errorOccurred(String errorMessage);
}
