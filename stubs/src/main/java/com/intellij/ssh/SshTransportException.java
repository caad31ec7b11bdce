// Stand-in for the host IDE's SSH module: the SSH connection failed (not reached, refused, signing in failed, the channel broke).
package com.intellij.ssh;

import com.intellij.remote.RemoteSdkException;

public class SshTransportException extends RemoteSdkException {
  public SshTransportException(String message, Throwable cause) { super(message, cause); }
}
