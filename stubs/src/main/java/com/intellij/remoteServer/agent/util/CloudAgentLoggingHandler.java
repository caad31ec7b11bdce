// Stand-in for the host IDE's remote-server framework: where an agent writes a deployment's log: lines of the main log, named logs and terminals.
package com.intellij.remoteServer.agent.util;

import java.io.InputStream;
import java.io.OutputStream;

public interface CloudAgentLoggingHandler {
  void println(String message);

  /** Whether terminals (with a pseudo-terminal's control characters) can be shown. */
  boolean isTtySupported();

  /** A log named pipeName; each line read from its pipe is handed to the listener. */
  LogListener getOrCreateLogListener(String pipeName);

  /** A terminal named pipeName: what the process writes (output and errors) is shown, what the user types goes to terminalInput. */
  void createTerminal(String pipeName, OutputStream terminalInput, InputStream terminalOutput, InputStream stderr);

  interface LogListener {
    void lineLogged(String line);

    void close();
  }
}
