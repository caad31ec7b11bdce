package com.intellij.docker.agent;

/** A failed call of an agent task, reported to the task's error handler. */
public class ApiTaskException extends Exception {
  public ApiTaskException(String message) {
    super(message);
  }

  public ApiTaskException(Throwable cause) {
    // Reuses the cause's message, which may be null, and keeps the cause.
    super(cause.getMessage(), cause);
  }
}
