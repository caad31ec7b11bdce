package com.intellij.database.model.properties;

/**
 * Whether a Redshift table is included in snapshots.
 */
public enum RsTableBackupMode {
  /**
   * Two states only; no unknown value is provided.
   */
  ON, OFF
}
