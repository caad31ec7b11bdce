package com.jetbrains.python.remote;

/**
 * What a connection kind's contribution tells the Python plug-in about its remote interpreters.
 */
public interface PyCredentialsContribution<T> {
  /** Whether processes can be started on its interpreters over SSH (consoles, terminals, runs). */
  boolean isRemoteProcessStartSupported();

  /** Whether the credentials can reach an interpreter (e.g. the server they name is set up). */
  boolean isValid(T credentials);

  /** Whether packages of its interpreters can be managed (installed, removed) over SSH. */
  boolean isPackageManagementEnabled();

  /** Whether coverage of its runs is attached its own way. */
  boolean isSpecificCoverageAttach();

  /** Whether coverage command lines of its runs are patched their own way. */
  boolean isSpecificCoveragePatch();
}
