// Stand-in for the host IDE's remote-access framework: the user cancelled signing in to a remote machine.
package com.intellij.remote;

public class RemoteCancelledException extends RemoteSdkException {
  public RemoteCancelledException(String message) { super(message); }
}
