// Stand-in for the host IDE's platform: a value computed on first use and again after drop().
package com.intellij.openapi.util;

public abstract class ClearableLazyValue<T> {
  private volatile boolean myComputed;
  private T myValue;

  protected abstract T compute();

  public synchronized T getValue() {
    if (!myComputed) {
      myValue = compute();
      myComputed = true;
    }
    return myValue;
  }

  public synchronized void drop() {
    myComputed = false;
    myValue = null;
  }
}
