// Stand-in for the host IDE's platform: a callback handed the value chosen.
package com.intellij.openapi.util;

public abstract class Pass<T> {
  public abstract void pass(T t);
}
