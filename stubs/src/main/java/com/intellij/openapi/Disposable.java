// Stand-in for the host IDE's platform: something that releases what it holds when disposed.
package com.intellij.openapi;

public interface Disposable {
  void dispose();

  /** A disposable told before its children are disposed. */
  interface Parent extends Disposable {
    void beforeTreeDispose();
  }
}
