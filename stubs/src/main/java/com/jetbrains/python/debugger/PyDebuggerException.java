// Stand-in for the IDE's Python plug-in: the debugger could not do what was asked (the message says why).
package com.jetbrains.python.debugger;

public class PyDebuggerException extends Exception {
  public PyDebuggerException(String message) { super(message); }
}
