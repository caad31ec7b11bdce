// Stand-in for the IDE's Python plug-in: an interpreter could not be run or gave output that cannot be read.
package com.jetbrains.python.sdk;

import com.intellij.execution.ExecutionException;

public class InvalidSdkException extends ExecutionException {
  public InvalidSdkException(String message) { super(message); }

  public InvalidSdkException(String message, Throwable cause) { super(message, cause); }
}
