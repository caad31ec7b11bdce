package com.jetbrains.python.remote;

/**
 * What a connection kind's contribution tells the Python plug-in about its remote interpreters.
 */
public interface PyCredentialsContribution<T> {
  /** Whether processes can be started on its interpreters over SSH (consoles, terminals, runs). */
  boolean isRemoteProcessStartSupported();
}
