package com.intellij.docker.agent;

/** A process on the engine that goes on after the call returned. */
public interface OngoingProcess {
  void cancel();

  /** Blocks until the process ended. */
  void await();
}
