package com.intellij.javascript.nodejs.debug;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;

/** A run configuration whose run is a Node.js process that can be debugged: the interpreter it runs with. */
public interface NodeDebugRunConfiguration extends RunConfiguration {
  /**
   * This is the interpreter the debugged Node.js process runs with.
   */
  NodeJsInterpreter getInterpreter();
}
