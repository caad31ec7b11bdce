// Stand-in for the host IDE's remote-server framework: a terminal of a deployment (what the process writes is shown, what the user types goes to the
// process): here a log showing the output, with the input kept to be written to.
package com.intellij.remoteServer.impl.runtime.log;

import java.io.IOException;
import java.io.OutputStream;
import javax.swing.JComponent;

public class TerminalHandlerBase extends LoggingHandlerBase {
  private final LoggingHandlerImpl myOutput;
  private final OutputStream myInput;

  public TerminalHandlerBase(String presentableName, LoggingHandlerImpl output, OutputStream input) {
    super(presentableName);
    myOutput = output;
    myInput = input;
  }

  /** What the user types. */
  public OutputStream getInput() {
    return myInput;
  }

  public String getText() {
    return myOutput.getText();
  }

  void print(String s) {
    myOutput.print(s);
  }

  @Override
  public JComponent getComponent() {
    return myOutput.getComponent();
  }

  @Override
  public void close() {
    super.close();
    try {
      myInput.close();
    }
    catch (IOException ignored) {
      // the process went away
    }
  }
}
