package com.intellij.docker.remote.run.runtime;

import com.intellij.remoteServer.util.ServerRuntimeException;

/** The engine answered with an internal server error (it could not do what was asked, e.g. start a container's process). */
public class WrappedInternalServerErrorException extends ServerRuntimeException {
  /**
   * Thrown by executeAgentTask when the agent's message starts with "Status 500".
   */
  public WrappedInternalServerErrorException(String message) {
    super(message);
  }
}
