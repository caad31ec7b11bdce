// Stand-in for the coverage plug-in's data: one line of a class (a file): its number and how often it was hit.
package com.intellij.rt.coverage.data;

public class LineData {
  private final int myLineNumber;
  private final String myMethodSignature;
  private int myHits;

  public LineData(int line, String methodSignature) {
    myLineNumber = line;
    myMethodSignature = methodSignature;
  }

  public int getLineNumber() { return myLineNumber; }

  public String getMethodSignature() { return myMethodSignature; }

  public int getHits() { return myHits; }

  public void setHits(int hits) { myHits = hits; }
}
