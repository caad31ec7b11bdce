// Stand-in for the host IDE's platform: a file reference found in a line: the path, its 0-based line and column, where it stands.
package com.intellij.execution.filters;

public class FileHyperlinkRawData {
  private final String myFilePath;
  private final int myDocumentLine;
  private final int myDocumentColumn;
  private final int myHyperlinkStartInd;
  private final int myHyperlinkEndInd;

  public FileHyperlinkRawData(String filePath, int documentLine, int documentColumn, int hyperlinkStartInd, int hyperlinkEndInd) {
    myFilePath = filePath;
    myDocumentLine = documentLine;
    myDocumentColumn = documentColumn;
    myHyperlinkStartInd = hyperlinkStartInd;
    myHyperlinkEndInd = hyperlinkEndInd;
  }

  public String getFilePath() { return myFilePath; }

  public int getDocumentLine() { return myDocumentLine; }

  public int getDocumentColumn() { return myDocumentColumn; }

  public int getHyperlinkStartInd() { return myHyperlinkStartInd; }

  public int getHyperlinkEndInd() { return myHyperlinkEndInd; }

  @Override
  public String toString() { return myFilePath + ":" + (myDocumentLine + 1) + (myDocumentColumn >= 0 ? ":" + (myDocumentColumn + 1) : ""); }
}
