// Stand-in for the host IDE's platform: the tree of disposables: disposing one disposes what was registered under it first (the
// last registered first), then the one itself.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();

  private Disposer() { }

  public static void register(Disposable parent, Disposable child) {
    synchronized (ourChildren) {
      ourChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
    }
  }
}
