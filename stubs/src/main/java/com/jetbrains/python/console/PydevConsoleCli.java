// Stand-in for the IDE's Python plug-in: the command line of the console helper (helpers/pydev/pydevconsole.py) and its start.
package com.jetbrains.python.console;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.projectRoots.SdkAdditionalData;

import java.io.IOException;
import java.io.InputStream;

public final class PydevConsoleCli {
  private PydevConsoleCli() { }

  /** The console helper listens on the port for the console to connect ("--mode=server --port=N"). */
  public static void setupPythonConsoleScriptInServerMode(GeneralCommandLine commandLine, SdkAdditionalData sdkAdditionalData, int port) {
    commandLine.addParameters("--mode=server", "--port=" + port);
  }

  /** Waits until the helper's process tells it listens (its first line of output), or has ended. */
  public static void waitForPythonConsoleServerToBeStarted(Process process) throws ExecutionException {
    InputStream in = process.getInputStream();
    try {
      for (int c = in.read(); c != '\n'; c = in.read()) {
        if (c < 0) throw new ExecutionException("The console process ended before it started listening");
      }
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot read the console process's output: " + e.getMessage(), e);
    }
  }
}
