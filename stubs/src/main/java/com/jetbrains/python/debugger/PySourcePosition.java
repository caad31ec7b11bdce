// Stand-in for the IDE's Python plug-in: positions in Python sources of a (possibly remote) interpreter.
package com.jetbrains.python.debugger;

public final class PySourcePosition {
  private PySourcePosition() { }

  /** Whether the path is a Windows one: a drive ("C:") or backslashes. */
  public static boolean isWindowsPath(String path) {
    return path != null && (path.length() > 1 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' || path.contains("\\"));
  }
}
