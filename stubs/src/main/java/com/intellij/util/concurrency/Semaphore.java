// Stand-in for the host IDE's platform: a counter to wait on: down raises it, up lowers it, waitFor waits until it is zero.
package com.intellij.util.concurrency;

public class Semaphore {
  private int myCount;

  public synchronized void down() {
    myCount++;
  }

  public synchronized void up() {
    if (myCount > 0) myCount--;
    notifyAll();
  }

  public synchronized void waitFor() {
    try {
      while (myCount > 0) wait();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
