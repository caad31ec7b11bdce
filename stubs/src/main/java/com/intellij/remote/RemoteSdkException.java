// Stand-in for the host IDE's remote-access framework: a remote interpreter could not be reached or run.
package com.intellij.remote;

import com.intellij.execution.ExecutionException;

public class RemoteSdkException extends ExecutionException {
  public RemoteSdkException(String message) { super(message); }

  public RemoteSdkException(String message, Throwable cause) { super(message, cause); }

  public RemoteSdkException(Throwable cause) { super(cause.getMessage(), cause); }
}
