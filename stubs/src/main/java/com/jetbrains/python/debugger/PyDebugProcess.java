// Stand-in for the IDE's Python plug-in: a debug session of a Python process: the session's side connects to the debugger helper
// (pydevd) listening on the host and port (retrying while it starts), tells it to run the script and follows it to its end. In the
// server mode the helper (pydevd_bdb, on Python's own debugger) connects to the session's server socket instead: the session hands
// it the breakpoints (positions as the position converter names them) and "RUN"; the helper tells of each pause
// ("SUSPEND\treason\t<xml><frame id= name= file= line=/>...</xml>", top frame first), answers the questions about a paused frame's
// variables ("FRAME\tid", "VARIABLE\tid\tpath": "VARS\t<xml>...</xml>" or "ERROR\tmessage") and goes on when told to ("RESUME",
// "STEP_OVER", "STEP_INTO", "STEP_OUT").
package com.jetbrains.python.debugger;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.jetbrains.python.debugger.pydev.GetVariableCommand;
import com.jetbrains.python.debugger.pydev.ProtocolParser;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.DocumentBuilderFactory;

public class PyDebugProcess extends XDebugProcess {
  private static final Logger LOG = Logger.getInstance(PyDebugProcess.class);
  /** How long the session tries to reach the helper. */
  private static final long CONNECT_TIMEOUT_MS = 60_000;

  private final ProcessHandler myProcessHandler;
  private final ExecutionConsole myConsole;
  private final String myHost;
  private final int myPort;
  private final CountDownLatch myConnected = new CountDownLatch(1);
  private volatile Socket mySocket;
  /** The server mode's socket, the helper's commands' writer once it connected, the answers it gave, and the breakpoints set. */
  private ServerSocket myServerSocket;
  private volatile PrintWriter myWriter;
  private volatile boolean myStopped;
  private final BlockingQueue<String> myAnswers = new LinkedBlockingQueue<>();
  private final Map<PySourcePosition, XLineBreakpoint<?>> myBreakpoints = new ConcurrentHashMap<>();
  /**
   * Always the local converter in this stub; the plug-in takes its converter from a process
   * handler that is a PositionConverterProvider.
   */
  private final PyPositionConverter myPositionConverter = new PyLocalPositionConverter();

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

  /** The server mode: the helper connects to the server socket; the session stops when the process handler ends. */
  public PyDebugProcess(XDebugSession session, ServerSocket serverSocket, ExecutionConsole console, ProcessHandler processHandler) {
    this(session, console, processHandler, serverSocket.getInetAddress().getHostAddress(), serverSocket.getLocalPort());
    myServerSocket = serverSocket;
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void processTerminated(ProcessEvent event) { session.stop(); }
    });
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
    if (myServerSocket != null) {
      Thread serving = new Thread(this::serve, "pydevd server " + myHost + ":" + myPort);
      serving.setDaemon(true);
      serving.start();
      return;
    }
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
    myStopped = true;
    try {
      if (myServerSocket != null) myServerSocket.close();
      if (mySocket != null) mySocket.close();
    }
    catch (IOException ignored) {
      // closing anyway
    }
    detachDebuggedProcess();
  }

  /** The converter of the positions the helper reports and is told (this machine's files by default). */
  public PyPositionConverter getPositionConverter() { return myPositionConverter; }

  /** Whether the helper connected (in the server mode) and the debugging was not stopped since. */
  public boolean isConnected() { return myConnected.getCount() == 0 && !myStopped; }

  /**
   * Takes the helper's connection: the session's breakpoints are handed to it, then it runs; each pause it tells of suspends the
   * session, the other lines are the answers to the questions asked.
   */
  private void serve() {
    try (Socket socket = myServerSocket.accept()) {
      myServerSocket.close();
      mySocket = socket;
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      myWriter = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
      getSession().initBreakpoints();
      send("RUN");
      myConnected.countDown();
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        if (line.startsWith("SUSPEND\t")) suspended(line.split("\t", 3));
        else myAnswers.add(line);
      }
    }
    catch (IOException e) {
      if (!myStopped) LOG.warn("The debugger's connection ended: " + e.getMessage());
    }
    finally {
      myWriter = null;
      myAnswers.add("ERROR\tThe debugger is not connected");
    }
  }

  private void send(String command) {
    PrintWriter writer = myWriter;
    if (writer != null) writer.println(command);
  }

  /** Asks the paused helper and waits for its answer: the variables' XML. */
  private synchronized String ask(String question) throws PyDebuggerException {
    if (myWriter == null) throw new PyDebuggerException("The debugger is not connected");
    myAnswers.clear();
    send(question);
    try {
      String answer = myAnswers.take();
      if (!answer.startsWith("VARS\t")) throw new PyDebuggerException(answer.substring(answer.indexOf('\t') + 1));
      return answer.substring(5);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new PyDebuggerException("Interrupted");
    }
  }

  /** The handler of the line breakpoints of the type: each is told to the helper at the position the converter gives. */
  protected XBreakpointHandler<?> createLineBreakpointHandler(Class<? extends PyLineBreakpointType> type) {
    return new XBreakpointHandler<XLineBreakpoint<XBreakpointProperties>>(type) {
      @Override
      public void registerBreakpoint(XLineBreakpoint<XBreakpointProperties> breakpoint) {
        PySourcePosition position = toPython(breakpoint);
        if (position == null) return;
        myBreakpoints.put(position, breakpoint);
        // Only file and line go to the helper here; the plug-in also sends the breakpoint's
        // condition and log expression.
        send("BREAKPOINT\t" + position.getFile() + "\t" + position.getLine());
      }

      @Override
      public void unregisterBreakpoint(XLineBreakpoint<XBreakpointProperties> breakpoint, boolean temporary) {
        PySourcePosition position = toPython(breakpoint);
        if (position == null || myBreakpoints.remove(position) == null) return;
        send("REMOVE_BREAKPOINT\t" + position.getFile() + "\t" + position.getLine());
      }
    };
  }

  private PySourcePosition toPython(XLineBreakpoint<?> breakpoint) {
    XSourcePosition position = breakpoint.getSourcePosition();
    return position == null ? null : ReadAction.compute(() -> getPositionConverter().convertToPython(position));
  }

  /** A pause: the frames as the converter places them, the session suspended at the breakpoint there (if one is set there). */
  private void suspended(String[] message) {
    List<XStackFrame> frames = new ArrayList<>();
    PySourcePosition top = null;
    try {
      NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(message[2])))
        .getElementsByTagName("frame");
      for (int i = 0; i < nodes.getLength(); i++) {
        Element frame = (Element)nodes.item(i);
        String id = frame.getAttribute("id");
        String name = frame.getAttribute("name");
        PySourcePosition position = new PySourcePosition(frame.getAttribute("file"), Integer.parseInt(frame.getAttribute("line")));
        if (top == null) top = position;
        XSourcePosition sourcePosition = ReadAction.compute(() -> getPositionConverter().convertFromPython(
          getPositionConverter().convertPythonToFrame(position.getFile(), position.getLine()), name));
        frames.add(new PyStackFrame(getSession().getProject(), new PausedFrame(id), new PyStackFrameInfo("MainThread", id, name, sourcePosition),
                                    sourcePosition));
      }
    }
    catch (Exception e) {
      LOG.warn("Cannot read the debugger's pause: " + e.getMessage());
    }
    // One stack, named MainThread, for every pause in this stub, unlike the plug-in, which lists
    // each thread of the process.
    XExecutionStack stack = new XExecutionStack("MainThread") {
      @Override
      public XStackFrame getTopFrame() { return frames.isEmpty() ? null : frames.get(0); }

      @Override
      public void computeStackFrames(int firstFrameIndex, XStackFrameContainer container) {
        container.addStackFrames(frames.subList(Math.min(firstFrameIndex, frames.size()), frames.size()), true);
      }
    };
    XSuspendContext context = new XSuspendContext() {
      @Override
      public XExecutionStack getActiveExecutionStack() { return stack; }
    };
    XLineBreakpoint<?> breakpoint = "breakpoint".equals(message[1]) && top != null ? myBreakpoints.get(top) : null;
    if (breakpoint == null) getSession().positionReached(context);
    else if (!getSession().breakpointReached(breakpoint, null, context)) resume(context);
  }

  @Override
  public void resume(XSuspendContext context) { send("RESUME"); }

  @Override
  public void startStepOver(XSuspendContext context) { send("STEP_OVER"); }

  @Override
  public void startStepInto(XSuspendContext context) { send("STEP_INTO"); }

  @Override
  public void startStepOut(XSuspendContext context) { send("STEP_OUT"); }

  /** A frame of the pause: its variables and their children come from the helper. */
  private final class PausedFrame implements PyFrameAccessor {
    private final String myFrameId;

    PausedFrame(String frameId) {
      myFrameId = frameId;
    }

    private XValueChildrenList values(String xml, PyDebugValue parent) throws PyDebuggerException {
      XValueChildrenList children = new XValueChildrenList();
      for (PyDebugValue value : ProtocolParser.parseValues(xml, this)) {
        value.setParent(parent);
        children.add(value);
      }
      return children;
    }

    @Override
    public XValueChildrenList loadFrame() throws PyDebuggerException { return values(ask("FRAME\t" + myFrameId), null); }

    @Override
    public XValueChildrenList loadVariable(PyDebugValue variable) throws PyDebuggerException {
      return values(ask("VARIABLE\t" + myFrameId + "\t" + GetVariableCommand.composeName(variable)), variable);
    }

    @Override
    public PyDebugValue evaluate(String expression, boolean execute, boolean doTrunc) throws PyDebuggerException {
      // Throws for any expression in this stub; the plug-in's debugger evaluates it in the paused
      // frame.
      throw new PyDebuggerException("This debugger does not evaluate expressions");
    }

    @Override
    public void changeVariable(PyDebugValue variable, String expression) throws PyDebuggerException {
      // Throws here; the plug-in assigns the expression's value to the variable.
      throw new PyDebuggerException("This debugger does not change variables");
    }

    @Override
    public PyReferrersLoader getReferrersLoader() { return null; }

    @Override
    public ArrayChunk getArrayItems(PyDebugValue variable, int rowOffset, int colOffset, int rows, int cols, String format)
      throws PyDebuggerException {
      // Throws here; the plug-in fetches the requested part of the array from the helper.
      throw new PyDebuggerException("This debugger does not show arrays");
    }

    @Override
    public void showNumericContainer(PyDebugValue value) { }

    /**
     * Does nothing in this stub; the plug-in asks the helper for these values.
     */
    @Override
    public void loadAsyncVariablesValues(List<PyAsyncValue<String>> pyAsyncValues) { }

    @Override
    public XSourcePosition getSourcePositionForName(String name, String parentType) { return null; }

    @Override
    public XSourcePosition getSourcePositionForType(String type) { return null; }
  }
}
