// Stand-in for the host IDE's platform: runs a command line as a process of the system. After startNotify() its standard output and
// error are read as they come and handed to the listeners, then its end with the exit code.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OSProcessHandler extends BaseOSProcessHandler {
  private static final java.util.concurrent.atomic.AtomicInteger ourWatched = new java.util.concurrent.atomic.AtomicInteger();
  private final Process myProcess;
  private final String myCommandLine;
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private boolean myStarted;

  public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    myProcess = commandLine.createProcess();
    myCommandLine = commandLine.getCommandLineString();
  }

  public OSProcessHandler(Process process, String commandLine) {
    myProcess = process;
    myCommandLine = commandLine;
  }

  public Process getProcess() { return myProcess; }

  @Override
  public java.io.OutputStream getProcessInput() { return myProcess.getOutputStream(); }

  public String getCommandLine() { return myCommandLine; }

  /** The exit code once the process ended, else null. */
  public Integer getExitCode() { return myProcess.isAlive() ? null : myProcess.exitValue(); }

  /** Asks the process to end (SIGTERM); whether that could be asked. */
  protected boolean destroyProcessGracefully() {
    myDestroyRequested = true;
    myProcess.destroy();
    return true;
  }

  private volatile boolean myDestroyRequested;

  /** Whether the process was asked to end and has not ended yet. */
  @Override
  public boolean isProcessTerminating() { return myDestroyRequested && !isProcessTerminated(); }

  /** How the output is read (see BaseOutputReader.Options): as it comes, unless a subclass says otherwise. */
  protected com.intellij.util.io.BaseOutputReader.Options readerOptions() { return com.intellij.util.io.BaseOutputReader.Options.BLOCKING; }

  /** Ends the process at once. */
  protected void killProcess() { myProcess.destroyForcibly(); }

  public void addProcessListener(ProcessListener listener) { myListeners.add(listener); }

  @Override
  public void removeProcessListener(ProcessListener listener) { myListeners.remove(listener); }

  public void notifyTextAvailable(String text, Key<?> outputType) {
    ProcessEvent event = new ProcessEvent(text);
    for (ProcessListener listener : myListeners) listener.onTextAvailable(event, outputType);
  }

  @Override
  public boolean isStartNotified() { return myStarted; }

  /** How many processes are watched (started with startNotify and not ended yet; servers, which print little and run long, left out). */
  public static int getWatchedProcessCount() { return ourWatched.get(); }

  /** Starts reading the output; the listeners hear of the end once the process ended and its output was read. */
  public synchronized void startNotify() {
    if (myStarted) return;
    myStarted = true;
    boolean watched = !readerOptions().isMostlySilent();
    if (watched) ourWatched.incrementAndGet();
    for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent((String)null));
    Thread out = startOutputReader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      try {
        int exitCode = myProcess.waitFor();
        out.join();
        err.join();
        ProcessEvent event = new ProcessEvent(exitCode);
        for (ProcessListener listener : myListeners) listener.processTerminated(event);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      finally {
        if (watched) ourWatched.decrementAndGet();
        myTerminated.countDown();
      }
    }, "process waiter: " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  /** Starts the thread reading the standard output: as text, told to the listeners. */
  protected Thread startOutputReader(InputStream stream, Key<?> outputType) { return reader(stream, outputType); }

  private Thread reader(InputStream stream, Key<?> outputType) {
    Thread thread = new Thread(() -> {
      char[] buffer = new char[4096];
      boolean lines = readerOptions().splitToLines();
      StringBuilder line = new StringBuilder();
      // Output is always decoded as UTF-8 here; the platform's handler decodes with the command
      // line's charset.
      try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
        for (int n; (n = reader.read(buffer)) > 0; ) {
          if (!lines) {
            notifyTextAvailable(new String(buffer, 0, n), outputType);
            continue;
          }
          for (int i = 0; i < n; i++) {
            line.append(buffer[i]);
            if (buffer[i] == '\n') {
              notifyTextAvailable(line.toString(), outputType);
              line.setLength(0);
            }
          }
        }
        if (line.length() > 0) notifyTextAvailable(line.toString(), outputType);
      }
      catch (IOException ignored) {
        // the stream closes when the process is stopped
      }
    }, "process reader: " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  /** Waits until the process ended and its end was told; false when that did not happen within the time (ms). */
  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean waitFor() { return waitFor(Long.MAX_VALUE); }

  public void destroyProcess() {
    myDestroyRequested = true;
    myProcess.destroyForcibly();
  }
}
