package com.intellij.docker.agent;

import com.intellij.remoteServer.agent.util.CloudAgentErrorHandler;

import org.jetbrains.annotations.NotNull;

/**
 * One call of the agent on the engine: its failure (any exception) is handed to the error handler, and the call then gives null.
 */
public abstract class ApiTaskBase<T> {
  private final CloudAgentErrorHandler myErrorHandler;

  protected ApiTaskBase(@NotNull CloudAgentErrorHandler errorHandler) {
    myErrorHandler = errorHandler;
  }

  protected abstract T doPerform() throws Exception;

  public T perform() {
    try {
      return doPerform();
    }
    catch (Exception e) {
      String message = e.getMessage();
      // An exception without a message is reported by its toString, so the handler never gets
      // null. Errors and other non-Exception throwables pass through.
      myErrorHandler.onError(message == null ? e.toString() : message);
      // A null result means either a failure or a null from doPerform.
      return null;
    }
  }
}
