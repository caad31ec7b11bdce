// Stand-in for the host IDE's platform: a growing list of ints.
package com.intellij.util.containers;

import java.util.Arrays;

public class IntArrayList {
  private int[] myData = new int[10];
  private int mySize;

  public void add(int value) {
    if (mySize == myData.length) myData = Arrays.copyOf(myData, mySize * 2);
    myData[mySize++] = value;
  }

  public int get(int index) {
    if (index >= mySize) throw new IndexOutOfBoundsException(index + " of " + mySize);
    return myData[index];
  }

  public int size() { return mySize; }

  public boolean isEmpty() { return mySize == 0; }

  public void clear() { mySize = 0; }
}
