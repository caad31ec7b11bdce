// Stand-in for the IDE's Python plug-in: a Python frame in the debugger: its variables come from its frame accessor.
package com.jetbrains.python.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;

public class PyStackFrame extends XStackFrame {
  private final Project myProject;
  private final PyFrameAccessor myDebugProcess;
  private final PyStackFrameInfo myFrameInfo;
  private final XSourcePosition myPosition;

  public PyStackFrame(Project project, PyFrameAccessor debugProcess, PyStackFrameInfo frameInfo, XSourcePosition position) {
    myProject = project;
    myDebugProcess = debugProcess;
    myFrameInfo = frameInfo;
    myPosition = position;
  }

  @Override
  public XSourcePosition getSourcePosition() { return myPosition; }

  public PyStackFrameInfo getFrameInfo() { return myFrameInfo; }

  /** The frame's function, then its position. */
  @Override
  public void customizePresentation(com.intellij.ui.ColoredTextContainer component) {
    component.append(myFrameInfo.getName() + ", ", com.intellij.ui.SimpleTextAttributes.REGULAR_ATTRIBUTES);
    super.customizePresentation(component);
  }

  /** The frame's variables (none when the accessor gives none). */
  @Override
  public void computeChildren(XCompositeNode node) {
    try {
      XValueChildrenList values = myDebugProcess.loadFrame();
      node.addChildren(values == null ? XValueChildrenList.EMPTY : values, true);
    }
    catch (PyDebuggerException e) {
      node.setErrorMessage(e.getMessage());
    }
  }
}
