// Stand-in for the host IDE's SSH module: runs a remote command to its end and gives what it wrote and its exit code.
package com.intellij.ssh.process;

import com.intellij.execution.process.CapturingProcessHandler;

import java.nio.charset.Charset;

public class CapturingSshProcessHandler extends CapturingProcessHandler {
  public CapturingSshProcessHandler(SshExecProcess process, Charset charset, String commandLine) {
    super(process, charset, commandLine);
  }
}
