// Stand-in for the IDE's Python plug-in (beside stubs/: it uses remote Python's types): a console's process on a remote interpreter
// and the channel to it.
package com.jetbrains.python.console;

import com.intellij.execution.process.ProcessHandler;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

/**
 * The two-argument constructor leaves the command line, process and socket provider null, so those
 * getters can return null.
 */
public class RemoteConsoleProcessData {
  private final ProcessHandler myProcessHandler;
  private final PydevConsoleCommunication myCommunication;
  private final String myCommandLine;
  private final Process myProcess;
  private final PyRemoteSocketToLocalHostProvider mySocketProvider;

  public RemoteConsoleProcessData(ProcessHandler processHandler, PydevConsoleCommunication communication) {
    this(processHandler, communication, null, null, null);
  }

  public RemoteConsoleProcessData(ProcessHandler processHandler, PydevConsoleCommunication communication, String commandLine,
                                  Process process, PyRemoteSocketToLocalHostProvider socketProvider) {
    myProcessHandler = processHandler;
    myCommunication = communication;
    myCommandLine = commandLine;
    myProcess = process;
    mySocketProvider = socketProvider;
  }

  public ProcessHandler getProcessHandler() { return myProcessHandler; }

  public PydevConsoleCommunication getPydevConsoleCommunication() { return myCommunication; }

  public String getCommandLine() { return myCommandLine; }

  public Process getProcess() { return myProcess; }

  public PyRemoteSocketToLocalHostProvider getSocketProvider() { return mySocketProvider; }
}
