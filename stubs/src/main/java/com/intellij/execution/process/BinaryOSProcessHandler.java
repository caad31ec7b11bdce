// Stand-in for the host IDE's platform: runs a process whose standard output is binary: it is kept as bytes (getOutput), its
// standard error is read as text and told to the listeners.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryOSProcessHandler extends OSProcessHandler {
  private final ByteArrayOutputStream myOutput = new ByteArrayOutputStream();

  public BinaryOSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException { super(commandLine); }

  /** The bytes the process wrote to its standard output so far. */
  public byte[] getOutput() {
    synchronized (myOutput) {
      return myOutput.toByteArray();
    }
  }

  @Override
  protected Thread startOutputReader(InputStream stream, Key<?> outputType) {
    Thread thread = new Thread(() -> {
      byte[] buffer = new byte[8192];
      try (InputStream in = stream) {
        for (int n; (n = in.read(buffer)) > 0; ) {
          synchronized (myOutput) {
            myOutput.write(buffer, 0, n);
          }
        }
      }
      catch (IOException ignored) {
        // the stream closes when the process is stopped
      }
    }, "binary output reader: " + getCommandLine());
    thread.setDaemon(true);
    thread.start();
    return thread;
  }
}
