package com.jetbrains.python.remote;

/**
 * Which way project files go between this machine and a remote interpreter's.
 */
public enum PySyncDirection {
  /**
   * LOCAL_TO_REMOTE uploads project files; REMOTE_TO_LOCAL downloads them.
   */
  LOCAL_TO_REMOTE, REMOTE_TO_LOCAL
}
