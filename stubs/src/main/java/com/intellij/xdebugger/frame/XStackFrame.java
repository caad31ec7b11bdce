// Stand-in for the host IDE's debugger: a frame of a suspended program (or of a running kernel): its variables are its children.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

public abstract class XStackFrame extends XValueContainer {
  /** Where the frame is in the source, or null. */
  public XSourcePosition getSourcePosition() { return null; }

  /** Evaluates expressions in the frame (none by default). */
  public com.intellij.xdebugger.evaluation.XDebuggerEvaluator getEvaluator() { return null; }

  /** Appends the frame's text (its position by default). */
  public void customizePresentation(com.intellij.ui.ColoredTextContainer component) {
    XSourcePosition position = getSourcePosition();
    component.append(position == null ? "<frame not available>" : position.getFile().getName() + ":" + (position.getLine() + 1),
                     com.intellij.ui.SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }
}
