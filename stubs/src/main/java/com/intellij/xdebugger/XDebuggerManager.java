// Stand-in for the host IDE's debugger: starts the debug sessions of a project: the starter makes the session's process, the session
// is initialized (the process begins debugging) and its content is handed to the environment's callback, as a run's is. The
// project's message bus hears of each started and stopped process (TOPIC). A session keeps where its program is suspended (the
// suspend context, the current stack and frame), tells its listeners, and hands the user's commands (resume, step, pause) to the
// process.
package com.intellij.xdebugger;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;

import javax.swing.Icon;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XDebuggerManager {
  public static final Topic<XDebuggerManagerListener> TOPIC = Topic.create("XDebuggerManager", XDebuggerManagerListener.class);

  private static final Logger LOG = Logger.getInstance(XDebuggerManager.class);
  private static final java.util.Map<Project, XDebuggerManager> ourManagers = new java.util.concurrent.ConcurrentHashMap<>();
  private final Project myProject;
  private final List<XDebugSession> mySessions = new CopyOnWriteArrayList<>();
  private volatile XDebugSession myCurrentSession;
  private volatile XBreakpointManager myBreakpointManager;

  private XDebuggerManager(Project project) {
    myProject = project;
  }

  public static XDebuggerManager getInstance(Project project) {
    return ourManagers.computeIfAbsent(project, XDebuggerManager::new);
  }

  public List<XDebugSession> getDebugSessions() { return mySessions; }

  /** The session last started (of those still running), or null. */
  public XDebugSession getCurrentSession() { return myCurrentSession; }

  public XBreakpointManager getBreakpointManager() {
    if (myBreakpointManager == null) {
      synchronized (this) {
        if (myBreakpointManager == null) myBreakpointManager = new XBreakpointManager(myProject);
      }
    }
    return myBreakpointManager;
  }

  public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException {
    Session session = (Session)startSessionAndShowTab(environment.getRunProfile().getName(), starter);
    if (environment.getCallback() != null) {
      environment.getCallback().processStarted(new DefaultExecutionResult(session.myDescriptor.getExecutionConsole(),
                                                                          session.myDescriptor.getProcessHandler()));
    }
    return session;
  }

  /** Starts a session of no run configuration (a notebook cell's, say) under the name. */
  public XDebugSession startSessionAndShowTab(String sessionName, XDebugProcessStarter starter) throws ExecutionException {
    Session session = new Session(sessionName);
    session.myProcess = starter.start(session);
    session.myDescriptor = new RunContentDescriptor(session.myProcess.createConsole(), session.myProcess.getProcessHandler(), null,
                                                    session.getSessionName());
    mySessions.add(session);
    myCurrentSession = session;
    myProject.getMessageBus().syncPublisher(TOPIC).processStarted(session.myProcess);
    session.myProcess.sessionInitialized();
    return session;
  }

  private final class Session implements XDebugSession {
    private final String myName;
    private final List<XDebugSessionListener> myListeners = new CopyOnWriteArrayList<>();
    private XDebugProcess myProcess;
    private RunContentDescriptor myDescriptor;
    private volatile boolean myStopped;
    private volatile XSuspendContext mySuspendContext;
    private volatile XExecutionStack myCurrentStack;
    private volatile XStackFrame myCurrentFrame;
    private volatile boolean myBreakpointsInitialized;

    private Session(String name) {
      myName = name;
    }

    @Override public Project getProject() { return myProject; }
    @Override public XDebugProcess getDebugProcess() { return myProcess; }
    @Override public RunContentDescriptor getRunContentDescriptor() { return myDescriptor; }
    @Override public String getSessionName() { return myName; }
    @Override public boolean isStopped() { return myStopped; }
    @Override public XSuspendContext getSuspendContext() { return mySuspendContext; }
    @Override public boolean isSuspended() { return mySuspendContext != null; }
    @Override public XStackFrame getCurrentStackFrame() { return myCurrentFrame; }

    @Override
    public XSourcePosition getCurrentPosition() {
      XStackFrame frame = myCurrentFrame;
      return frame == null ? null : frame.getSourcePosition();
    }

    @Override
    public void setCurrentStackFrame(XExecutionStack executionStack, XStackFrame frame) {
      if (mySuspendContext == null) return;
      boolean changed = frame != myCurrentFrame;
      myCurrentStack = executionStack;
      myCurrentFrame = frame;
      if (changed) for (XDebugSessionListener listener : myListeners) listener.stackFrameChanged();
    }

    @Override public void addSessionListener(XDebugSessionListener listener) { myListeners.add(listener); }
    @Override public void removeSessionListener(XDebugSessionListener listener) { myListeners.remove(listener); }

    @Override
    public void positionReached(XSuspendContext suspendContext) {
      mySuspendContext = suspendContext;
      XExecutionStack stack = suspendContext.getActiveExecutionStack();
      myCurrentStack = stack;
      myCurrentFrame = stack == null ? null : stack.getTopFrame();
      for (XDebugSessionListener listener : myListeners) listener.sessionPaused();
    }

    @Override
    public boolean breakpointReached(XBreakpoint<?> breakpoint, String evaluatedLogExpression, XSuspendContext suspendContext) {
      // Always true here, whatever the breakpoint's suspend policy, and the log expression goes to
      // the log; IntelliJ's session prints it to the console and returns false for a breakpoint
      // that does not suspend.
      if (evaluatedLogExpression != null) LOG.info(evaluatedLogExpression);
      positionReached(suspendContext);
      return true;
    }

    @Override
    public void sessionResumed() {
      mySuspendContext = null;
      myCurrentStack = null;
      myCurrentFrame = null;
      for (XDebugSessionListener listener : myListeners) listener.sessionResumed();
    }

    private XSuspendContext beforeResume() {
      XSuspendContext context = mySuspendContext;
      if (context == null) return null;
      for (XDebugSessionListener listener : myListeners) listener.beforeSessionResume();
      sessionResumed();
      return context;
    }

    @Override
    public void resume() {
      XSuspendContext context = beforeResume();
      if (context != null) myProcess.resume(context);
    }

    @Override
    public void stepOver(boolean ignoreBreakpoints) {
      // ignoreBreakpoints is ignored here; IntelliJ's session mutes breakpoints for the step when
      // it is true.
      XSuspendContext context = beforeResume();
      if (context != null) myProcess.startStepOver(context);
    }

    @Override
    public void stepInto() {
      XSuspendContext context = beforeResume();
      if (context != null) myProcess.startStepInto(context);
    }

    @Override
    public void stepOut() {
      XSuspendContext context = beforeResume();
      if (context != null) myProcess.startStepOut(context);
    }

    @Override
    public void pause() { myProcess.startPausing(); }

    @Override
    public void runToPosition(XSourcePosition position, boolean ignoreBreakpoints) {
      XSuspendContext context = beforeResume();
      if (context != null) myProcess.runToPosition(position, context);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void initBreakpoints() {
      // Runs once and adds no breakpoint listener, so breakpoints added or removed later never
      // reach the handlers here, unlike IntelliJ's session.
      if (myBreakpointsInitialized) return;
      myBreakpointsInitialized = true;
      XBreakpointManager manager = getBreakpointManager();
      for (XBreakpointHandler handler : myProcess.getBreakpointHandlers()) {
        for (Object breakpoint : manager.getBreakpoints(handler.getBreakpointTypeClass())) {
          if (((XBreakpoint<?>)breakpoint).isEnabled()) handler.registerBreakpoint((XBreakpoint<?>)breakpoint);
        }
      }
    }

    /**
     * Always false here; IntelliJ's session reflects the user's mute toggle.
     */
    @Override public boolean areBreakpointsMuted() { return false; }

    @Override public void setBreakpointVerified(XLineBreakpoint<?> breakpoint) { }

    @Override
    public void setBreakpointInvalid(XLineBreakpoint<?> breakpoint, String errorMessage) {
      LOG.warn("Breakpoint " + breakpoint + " is invalid: " + errorMessage);
    }

    @Override
    public void updateBreakpointPresentation(XLineBreakpoint<?> breakpoint, Icon icon, String errorMessage) {
      if (errorMessage != null) LOG.warn("Breakpoint " + breakpoint + ": " + errorMessage);
    }

    @Override
    public void reportError(String message) { LOG.warn(message); }

    @Override
    public void rebuildViews() { }

    @Override
    public void stop() {
      if (myStopped) return;
      myStopped = true;
      mySessions.remove(this);
      if (myCurrentSession == this) myCurrentSession = null;
      myProcess.stop();
      for (XDebugSessionListener listener : myListeners) listener.sessionStopped();
      myProject.getMessageBus().syncPublisher(TOPIC).processStopped(myProcess);
    }
  }
}
