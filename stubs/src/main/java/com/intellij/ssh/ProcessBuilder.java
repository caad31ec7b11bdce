// Stand-in for the host IDE's SSH module: runs a command line on the SSH server (its working folder and environment set by the
// shell there), optionally with a pseudo-terminal and through sudo.
package com.intellij.ssh;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.ssh.process.SshExecProcess;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ProcessBuilder {
  private final ConnectionBuilder myConnectionBuilder;
  private final GeneralCommandLine myCommandLine;
  private boolean myAllocatePty;
  private SshSudoPasswordStringProvider mySudoPasswordProvider;

  public ProcessBuilder(ConnectionBuilder connectionBuilder, GeneralCommandLine commandLine) {
    myConnectionBuilder = connectionBuilder;
    myCommandLine = commandLine;
  }

  public ProcessBuilder withAllocatePty(boolean allocatePty) {
    myAllocatePty = allocatePty;
    return this;
  }

  /** With sudo true the command runs through sudo, with the password the provider gives. */
  public ProcessBuilder withSudo(boolean sudo, SshSudoPasswordStringProvider passwordProvider) {
    mySudoPasswordProvider = sudo ? passwordProvider : null;
    return this;
  }

  /** The shell command the server runs. */
  public String getCommand() {
    StringBuilder command = new StringBuilder();
    if (myCommandLine.getWorkDirectory() != null) command.append("cd ").append(quote(myCommandLine.getWorkDirectory().getPath())).append(" && ");
    if (mySudoPasswordProvider != null) command.append("sudo -S -p '' ");
    if (!myCommandLine.getEnvironment().isEmpty()) {
      command.append("env");
      for (Map.Entry<String, String> variable : myCommandLine.getEnvironment().entrySet()) {
        command.append(' ').append(variable.getKey()).append('=').append(quote(variable.getValue()));
      }
      command.append(' ');
    }
    boolean first = true;
    for (String word : myCommandLine.getCommandLineList()) {
      if (!first) command.append(' ');
      command.append(quote(word));
      first = false;
    }
    return command.toString();
  }

  public SshExecProcess start() throws SshTransportException {
    Session session = null;
    try {
      session = myConnectionBuilder.openSession();
      ChannelExec channel = (ChannelExec)session.openChannel("exec");
      channel.setCommand(getCommand());
      channel.setPty(myAllocatePty);
      SshExecProcess process = new SshExecProcess(session, channel);
      channel.connect();
      if (mySudoPasswordProvider != null) {
        OutputStream input = process.getOutputStream();
        input.write((mySudoPasswordProvider.getPassword() + "\n").getBytes(StandardCharsets.UTF_8));
        input.flush();
      }
      return process;
    }
    catch (JSchException | IOException e) {
      if (session != null) session.disconnect();
      throw new SshTransportException("Cannot run " + myCommandLine.getCommandLineString() + ": " + e.getMessage(), e);
    }
  }

  private static String quote(String word) { return "'" + word.replace("'", "'\\''") + "'"; }
}
