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

  /** Waits until zero or until the timeout passed; whether it is zero. */
  public synchronized boolean waitFor(long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    try {
      while (myCount > 0) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) return false;
        wait(left);
      }
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return myCount == 0;
  }
}
