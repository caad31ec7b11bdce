// Stand-in for the host IDE's platform: the tree of disposables. Nothing in this host disposes a tree, so a registration under a
// parent keeps nothing.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

public final class Disposer {
  private Disposer() { }

  public static void register(Disposable parent, Disposable child) { }
}
