// Stand-in for the IDE's Python plug-in: the console's channel to a console helper that listens on a host and port (pydevconsole.py
// in server mode): a line of code goes, its output and whether the statement needs more lines come back.
package com.jetbrains.python.console;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PydevConsoleCommunicationClient extends PydevConsoleCommunication {
  private static final long CONNECT_TIMEOUT_MS = 30_000;
  private final String myHost;
  private final int myPort;
  private Socket mySocket;
  private BufferedReader myIn;
  private Writer myOut;

  public PydevConsoleCommunicationClient(Project project, String host, int port, Process process) {
    super(process);
    myHost = host;
    myPort = port;
  }

  /** Connects to the helper (retrying while it starts). */
  public void connect() throws ExecutionException {
    long end = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
    while (true) {
      try {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(myHost, myPort), 1000);
        mySocket = socket;
        myIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        myOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        return;
      }
      catch (IOException e) {
        if (System.currentTimeMillis() > end) throw new ExecutionException("Cannot connect to the console at " + myHost + ":" + myPort, e);
        try {
          Thread.sleep(200);
        }
        catch (InterruptedException interrupted) {
          Thread.currentThread().interrupt();
          throw new ExecutionException("Interrupted", interrupted);
        }
      }
    }
  }

  /** Runs a line of code in the console: what it printed, and whether the statement goes on. */
  public InterpreterResponse execInterpreter(String line) throws ExecutionException {
    try {
      myOut.write(line + "\n");
      myOut.flush();
      StringBuilder output = new StringBuilder();
      for (String answer = myIn.readLine(); answer != null; answer = myIn.readLine()) {
        if (answer.startsWith("END ")) return new InterpreterResponse(output.toString(), answer.equals("END 1"));
        output.append(answer.substring(1)).append('\n');
      }
      throw new ExecutionException("The console closed the connection");
    }
    catch (IOException e) {
      throw new ExecutionException("The console's connection failed: " + e.getMessage(), e);
    }
  }

  @Override
  public void close() {
    try {
      if (mySocket != null) mySocket.close();
    }
    catch (IOException ignored) {
      // closing anyway
    }
    super.close();
  }

  /** The console's answer to a line: the output and whether more lines are needed. */
  public static final class InterpreterResponse {
    public final String out;
    public final boolean more;

    public InterpreterResponse(String out, boolean more) {
      this.out = out;
      this.more = more;
    }
  }
}
