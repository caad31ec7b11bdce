// Stand-in for the host IDE's platform: a runnable that does nothing.
package com.intellij.openapi.util;

public final class EmptyRunnable implements Runnable {
  private static final EmptyRunnable INSTANCE = new EmptyRunnable();

  private EmptyRunnable() { }

  public static Runnable getInstance() {
    return INSTANCE;
  }

  @Override
  public void run() { }
}
