// Stand-in for the host IDE's debugger: a debug session: its project, process and the run's content (console, process handler), its
// state (suspended where, at which frame), the user's commands (resume, step, pause) and its listeners.
package com.intellij.xdebugger;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;

import javax.swing.Icon;

public interface XDebugSession {
  DataKey<XDebugSession> DATA_KEY = DataKey.create("XDebugSessionTab.XDebugSession");

  Project getProject();

  XDebugProcess getDebugProcess();

  RunContentDescriptor getRunContentDescriptor();

  String getSessionName();

  void stop();

  boolean isStopped();

  /** The state of the suspended program, or null while it runs. */
  XSuspendContext getSuspendContext();

  boolean isSuspended();

  XStackFrame getCurrentStackFrame();

  XSourcePosition getCurrentPosition();

  void setCurrentStackFrame(XExecutionStack executionStack, XStackFrame frame);

  void addSessionListener(XDebugSessionListener listener);

  void removeSessionListener(XDebugSessionListener listener);

  /** The process tells the session the program stopped (after a step, a pause). */
  void positionReached(XSuspendContext suspendContext);

  /** The process tells the session the program stopped at the breakpoint; true: the session stays suspended. */
  boolean breakpointReached(XBreakpoint<?> breakpoint, String evaluatedLogExpression, XSuspendContext suspendContext);

  /** The process tells the session the program runs again. */
  void sessionResumed();

  void resume();

  void stepOver(boolean ignoreBreakpoints);

  void stepInto();

  void stepOut();

  void pause();

  void runToPosition(XSourcePosition position, boolean ignoreBreakpoints);

  /** Registers the project's breakpoints with the process's breakpoint handlers. */
  void initBreakpoints();

  boolean areBreakpointsMuted();

  void setBreakpointVerified(XLineBreakpoint<?> breakpoint);

  void setBreakpointInvalid(XLineBreakpoint<?> breakpoint, String errorMessage);

  void updateBreakpointPresentation(XLineBreakpoint<?> breakpoint, Icon icon, String errorMessage);

  void reportError(String message);

  void rebuildViews();
}
