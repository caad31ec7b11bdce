// Stand-in for the host IDE's platform: a getter of a value held strongly.
package com.intellij.openapi.util;

public class StaticGetter<T> implements Getter<T> {
  private final T myT;

  public StaticGetter(T t) {
    myT = t;
  }

  @Override
  public T get() {
    return myT;
  }
}
