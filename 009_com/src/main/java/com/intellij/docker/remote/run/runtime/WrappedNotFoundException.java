package com.intellij.docker.remote.run.runtime;

import com.intellij.remoteServer.util.ServerRuntimeException;

/** The engine answered "not found" (no such image or container). */
public class WrappedNotFoundException extends ServerRuntimeException {
  /**
   * Thrown by executeAgentTask when the agent's message starts with "Status 404".
   */
  public WrappedNotFoundException(String message) {
    super(message);
  }
}
