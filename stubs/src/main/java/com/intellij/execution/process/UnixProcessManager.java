// Stand-in for the host IDE's platform: sends signals to processes on Unix.
package com.intellij.execution.process;

import java.io.IOException;

public final class UnixProcessManager {
  public static final int SIGINT = 2;
  public static final int SIGKILL = 9;
  public static final int SIGTERM = 15;

  private UnixProcessManager() { }

  public static int getProcessId(Process process) {
    return (int)process.pid();
  }

  /** Sends the signal with the system's kill; its exit code (-1 when it could not run). */
  public static int sendSignal(int pid, int signal) {
    try {
      // Runs the system's kill command here; the platform sends the signal through the C library.
      return new ProcessBuilder("kill", "-" + signal, String.valueOf(pid)).start().waitFor();
    }
    catch (IOException e) {
      return -1;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return -1;
    }
  }
}
