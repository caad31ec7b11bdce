// Stand-in for the host IDE's platform: the tree of disposables: disposing a parent disposes what was registered under it first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();
  private static final Set<Disposable> ourDisposed = Collections.newSetFromMap(new WeakHashMap<>());

  private Disposer() { }

  public static void register(Disposable parent, Disposable child) {
    synchronized (ourChildren) {
      ourChildren.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
    }
  }

  public static Disposable newDisposable() {
    return new Disposable() {
      @Override
      public void dispose() { }

      @Override
      public String toString() { return "newDisposable"; }
    };
  }

  /** Disposes the children registered under the disposable (last registered first), then the disposable. */
  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (ourChildren) {
      children = ourChildren.remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) {
        try {
          dispose(children.get(i));
        }
        catch (Exception e) {
          com.intellij.openapi.diagnostic.Logger.getInstance(Disposer.class).warn("Cannot dispose " + children.get(i), e);
        }
      }
    }
    // A child disposed alone stays under its parent and is disposed again with it; the platform
    // disposes once.
    disposable.dispose();
    synchronized (ourDisposed) {
      ourDisposed.add(disposable);
    }
  }

  public static boolean isDisposed(Disposable disposable) {
    synchronized (ourDisposed) {
      return ourDisposed.contains(disposable);
    }
  }
}
