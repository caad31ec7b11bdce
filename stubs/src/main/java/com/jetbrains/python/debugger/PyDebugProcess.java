// Stand-in for the IDE's Python plug-in: a debug session of a Python process: the session's side connects to the debugger helper
// (pydevd) listening on the host and port (retrying while it starts), tells it to run the script and follows it to its end.
package com.jetbrains.python.debugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PyDebugProcess extends XDebugProcess {
  /** How long the session tries to reach the helper. */
  private static final long CONNECT_TIMEOUT_MS = 60_000;

  private final ProcessHandler myProcessHandler;
  private final ExecutionConsole myConsole;
  private final String myHost;
  private final int myPort;
  private final CountDownLatch myConnected = new CountDownLatch(1);
  private volatile Socket mySocket;

  public PyDebugProcess(ProcessHandler processHandler) {
    this(null, null, processHandler, null, -1);
  }

  public PyDebugProcess(XDebugSession session, ExecutionConsole console, ProcessHandler processHandler, String host, int port) {
    super(session);
    myProcessHandler = processHandler;
    myConsole = console;
    myHost = host;
    myPort = port;
  }

  @Override
  public ProcessHandler getProcessHandler() { return myProcessHandler; }

  @Override
  public ExecutionConsole createConsole() { return myConsole; }

  public String getHost() { return myHost; }

  public int getPort() { return myPort; }

  /** Connects to the helper in the background. */
  @Override
  public void sessionInitialized() {
    if (myHost == null) return;
    Thread connecting = new Thread(this::connect, "pydevd connection " + myHost + ":" + myPort);
    connecting.setDaemon(true);
    connecting.start();
  }

  private void connect() {
    long end = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
    while (System.currentTimeMillis() < end && !myProcessHandler.isProcessTerminated()) {
      try {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(myHost, myPort), 1000);
        mySocket = socket;
        OutputStream out = socket.getOutputStream();
        out.write("RUN\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
        myConnected.countDown();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        while (in.readLine() != null) {
          // the helper tells of the script's end, then closes
        }
        socket.close();
        return;
      }
      catch (IOException e) {
        try {
          Thread.sleep(200);
        }
        catch (InterruptedException interrupted) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  /** Whether the session reached the helper (waiting at most the time given). */
  public boolean waitForConnection(long timeoutMs) throws InterruptedException {
    return myConnected.await(timeoutMs, TimeUnit.MILLISECONDS);
  }

  /** Lets the process go on without the debugger: the connection closes, and the process ends. */
  protected void detachDebuggedProcess() {
    myProcessHandler.destroyProcess();
  }

  @Override
  public void stop() {
    try {
      if (mySocket != null) mySocket.close();
    }
    catch (IOException ignored) {
      // closing anyway
    }
    detachDebuggedProcess();
  }
}
