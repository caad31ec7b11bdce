// Stand-in for the IDE's Python plug-in: a part of an array (rows by columns of texts, in the format they were written with).
package com.jetbrains.python.debugger;

public class ArrayChunk {
  private final int myRows;
  private final int myColumns;
  private final String myFormat;
  private final String[][] myData;

  public ArrayChunk(int rows, int columns, String format, String[][] data) {
    myRows = rows;
    myColumns = columns;
    myFormat = format;
    myData = data;
  }

  public int getRows() { return myRows; }

  public int getColumns() { return myColumns; }

  public String getFormat() { return myFormat; }

  public String[][] getData() { return myData; }
}
