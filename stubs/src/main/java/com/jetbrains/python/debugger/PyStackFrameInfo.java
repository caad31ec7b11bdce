// Stand-in for the IDE's Python plug-in: what identifies a Python frame: its thread, its id, its name and where it is.
package com.jetbrains.python.debugger;

import com.intellij.xdebugger.XSourcePosition;

public class PyStackFrameInfo {
  private final String myThreadId;
  private final String myId;
  private final String myName;
  private final XSourcePosition myPosition;

  public PyStackFrameInfo(String threadId, String id, String name, XSourcePosition position) {
    myThreadId = threadId;
    myId = id;
    myName = name;
    myPosition = position;
  }

  public String getThreadId() { return myThreadId; }

  public String getId() { return myId; }

  public String getName() { return myName; }

  public XSourcePosition getPosition() { return myPosition; }
}
