package com.intellij.database.remote.jdbc;

/**
 * A connection that tells what its driver detected of the server.
 */
public interface RemoteConnection {
  /**
   * Each of these may throw when the driver cannot tell.
   */
  String getDetectedDbmsName() throws Exception;

  String getDetectedDbmsVersion() throws Exception;

  String getDriverVersion() throws Exception;
}
