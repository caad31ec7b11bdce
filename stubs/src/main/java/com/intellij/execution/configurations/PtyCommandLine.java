// Stand-in for the host IDE's platform: a command line to run in a pseudo-terminal; here it runs as a plain process.
package com.intellij.execution.configurations;

public class PtyCommandLine extends GeneralCommandLine {
  public PtyCommandLine() {
  }

  public PtyCommandLine(java.util.List<String> command) {
    super(command);
  }
}
