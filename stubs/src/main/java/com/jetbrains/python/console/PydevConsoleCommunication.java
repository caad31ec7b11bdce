// Stand-in for the IDE's Python plug-in: the channel between the Python console's view and the console process (pydev).
package com.jetbrains.python.console;

public class PydevConsoleCommunication {
  private final Process myProcess;
  private boolean myClosed;

  public PydevConsoleCommunication(Process process) { myProcess = process; }

  /** Ends the console: the process's input closes, then the process is stopped. */
  public void close() {
    if (myClosed) return;
    myClosed = true;
    try {
      myProcess.getOutputStream().close();
    }
    catch (java.io.IOException ignored) {
    }
    myProcess.destroy();
  }

  public boolean isClosed() { return myClosed; }
}
