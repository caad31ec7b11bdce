package com.jetbrains.python.remote;

import com.google.common.net.HostAndPort;
import com.intellij.execution.KillableProcess;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.PathMapper;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.debugger.PyPositionConverter;
import com.jetbrains.python.debugger.remote.vfs.PyRemotePositionConverter;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler of a process started on a remote interpreter's machine (over SSH, in a container): its output as it comes, its path mappings and the
 * ports forwarded for it (the forwarding ends with the process).
 */
public class PyRemoteProcessHandler extends OSProcessHandler implements RemoteDebuggableProcessHandler, KillableProcess {
  private final RemoteProcess myProcess;
  private final PyRemotePathMapper myPathMapper;
  private final PyRemoteSocketToLocalHostProvider myRemoteSocketProvider;
  private final List<PathMappingSettings.PathMapping> myFileMappings = new ArrayList<>();

  private PyRemoteProcessHandler(@NotNull RemoteProcess process, @NotNull String commandLine, @NotNull PyRemotePathMapper pathMapper,
                                 @NotNull PyRemoteSocketToLocalHostProvider remoteSocketProvider) {
    super(process, commandLine);
    myProcess = process;
    myPathMapper = pathMapper;
    myRemoteSocketProvider = remoteSocketProvider;
    // Closes the socket provider's port forwarding once the process terminates, however it ends.
    addProcessListener(new ProcessListener() {
      @Override
      public void processTerminated(ProcessEvent event) { remoteSocketProvider.close(); }
    });
  }

  @NotNull
  public static PyRemoteProcessHandler createProcessHandler(@NotNull SshExecProcess process, @NotNull PyRemoteSdkCredentials data,
                                                            @NotNull GeneralCommandLine commandLine, @NotNull PyRemotePathMapper pathMapper,
                                                            @NotNull PyRemoteSocketToLocalHostProvider remoteSocketProvider) {
    // The handler shows the command line exactly as given.
    return new PyRemoteProcessHandler(process, commandLine.getCommandLineString(), pathMapper, remoteSocketProvider);
  }

  /** The handler of a process started another way (e.g. in a container), shown with the interpreter it runs as named there. */
  @NotNull
  public static PyRemoteProcessHandler createProcessHandler(@NotNull RemoteProcess process, @NotNull String interpreterPath,
                                                            @NotNull GeneralCommandLine commandLine, @NotNull PyRemotePathMapper pathMapper,
                                                            @NotNull PyRemoteSocketToLocalHostProvider remoteSocketProvider) {
    // The command line is shown with interpreterPath as its executable.
    return new PyRemoteProcessHandler(process, commandLine.getCommandLineString(interpreterPath), pathMapper, remoteSocketProvider);
  }

  @Override
  public PathMapper getMappingSettings() { return myPathMapper; }

  @Override
  @Deprecated
  public void addRemoteForwarding(int remotePort, int localPort) {
    try {
      // Forwards remotePort on the remote machine to localPort on this machine's localhost.
      myProcess.addRemoteTunnel(remotePort, "localhost", localPort);
    }
    catch (RemoteSdkException e) {
      // Rethrown unchecked, since this method declares no checked exceptions.
      throw new RuntimeException(e);
    }
  }

  @Override
  public Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException { return myRemoteSocketProvider.getRemoteSocket(localPort); }

  @Override
  public HostAndPort getLocalTunnel(int remotePort) { return myProcess.getLocalTunnel(remotePort); }

  /**
   * Starts empty, and the list itself is returned, so callers add file mappings to it directly.
   */
  @Override
  public List<PathMappingSettings.PathMapping> getFileMappings() { return myFileMappings; }

  /**
   * The debugger converts positions with the same mapper as the rest of the run.
   */
  @Override
  public PyPositionConverter createPositionConverter(PyDebugProcess debugProcess) { return new PyRemotePositionConverter(debugProcess, myPathMapper); }

  @Override
  public PyRemoteSocketToLocalHostProvider getRemoteSocketToLocalHostProvider() { return myRemoteSocketProvider; }

  @Override
  public boolean canKillProcess() { return true; }

  /**
   * Destroys the remote process; canKillProcess always allows this.
   */
  @Override
  public void killProcess() { myProcess.destroy(); }
}
