// Stand-in for the IDE's Python plug-in: a position in a Python source as the debugger's helper names it: the file (its path on the
// interpreter's side) and the line (from 1).
package com.jetbrains.python.debugger;

public class PySourcePosition {
  private final String myFile;
  private final int myLine;

  public PySourcePosition(String file, int line) {
    myFile = file;
    myLine = line;
  }

  public String getFile() { return myFile; }

  public int getLine() { return myLine; }

  /** Whether the path is a Windows one: a drive ("C:") or backslashes. */
  public static boolean isWindowsPath(String path) {
    return path != null && (path.length() > 1 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' || path.contains("\\"));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PySourcePosition && ((PySourcePosition)o).myLine == myLine && myFile.equals(((PySourcePosition)o).myFile);
  }

  @Override
  public int hashCode() { return myFile.hashCode() * 31 + myLine; }

  @Override
  public String toString() { return myFile + ":" + myLine; }
}
