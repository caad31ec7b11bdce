package com.intellij.lang.javascript.service;

import com.intellij.openapi.Disposable;

/**
 * Runs a language service's process: its start, its state, and the tasks sent to it one at a time.
 */
public interface JSLanguageServiceExecutor extends Disposable {

  enum State {
    STARTING, STARTED, ERROR_OR_TIMEOUT, DISPOSED
  }

  State getState();

  /**
   * The base checks this under its lock to decide whether to replace the process.
   */
  boolean isValid();

  String getStartErrorMessage();
}
