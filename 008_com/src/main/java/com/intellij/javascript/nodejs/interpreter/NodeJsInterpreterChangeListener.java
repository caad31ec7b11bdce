package com.intellij.javascript.nodejs.interpreter;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the interpreter now in effect; it may be null.
 */
public interface NodeJsInterpreterChangeListener {
  void interpreterChanged(@Nullable NodeJsInterpreter newInterpreter);
}
