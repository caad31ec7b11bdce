package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

/** Represent communication channel to send messages */
enum class JupyterMessageChannel(val value: String) {
  /**
   * The value strings are what gets stored in message JSON; upper-casing them gives the constant
   * names.
   */
  SHELL("shell"),
  IOPUB("iopub"),
  STDIN("stdin"),
  CONTROL("control"),
  HEARTBEAT("heartbeat"),
  NONE("none")
}
