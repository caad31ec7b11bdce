package com.intellij.javascript.debugger.console

/** A message of the VM for its console (a console call, an exception, a log entry): it prints itself through a message builder. */
interface ConsoleMessage {
  /**
   * This records into the builder; nothing reaches the console until the builder's print replays
   * it.
   */
  fun print(printer: ConsoleMessageBuilder)
}
