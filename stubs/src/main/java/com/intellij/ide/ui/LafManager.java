// Stand-in for the host IDE's platform: the look and feel (one here, never changed); its listeners are kept for their parents' lives.
package com.intellij.ide.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LafManager {
  private static final LafManager ourInstance = new LafManager();
  private final List<LafManagerListener> myListeners = new CopyOnWriteArrayList<>();

  public static LafManager getInstance() { return ourInstance; }

  public void addLafManagerListener(LafManagerListener listener, Disposable parentDisposable) {
    // Never called back here, since the look never changes.
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }
}
