// Stand-in for the host IDE's debugger: the frames of a suspended thread: the top one at once, the rest computed into a container.
package com.intellij.xdebugger.frame;

import java.util.List;

public abstract class XExecutionStack {
  private final String myDisplayName;

  protected XExecutionStack(String displayName) {
    myDisplayName = displayName;
  }

  public String getDisplayName() { return myDisplayName; }

  public abstract XStackFrame getTopFrame();

  /** Adds the frames from the index (0: the top frame) to the container. */
  public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);

  public interface XStackFrameContainer {
    void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last);

    void errorOccurred(String errorMessage);

    default boolean isObsolete() { return false; }
  }
}
