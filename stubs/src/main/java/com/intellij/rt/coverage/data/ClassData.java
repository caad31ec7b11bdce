// Stand-in for the coverage plug-in's data: a class (for Python: a file) with its lines, indexed by line number (null: no data).
package com.intellij.rt.coverage.data;

public class ClassData {
  private final String myName;
  private LineData[] myLines = new LineData[0];

  public ClassData(String name) { myName = name; }

  public String getName() { return myName; }

  public LineData[] getLines() { return myLines; }

  public void setLines(LineData[] lines) { myLines = lines; }

  /** The line's data, or null. */
  public LineData getLineData(int line) { return line >= 0 && line < myLines.length ? myLines[line] : null; }
}
