// Stand-in for the host IDE's platform: a box holding one value.
package com.intellij.openapi.util;

public class Ref<T> {
  private T myValue;

  public Ref() { }

  public Ref(T value) { myValue = value; }

  public static <T> Ref<T> create(T value) { return new Ref<>(value); }

  public static <T> Ref<T> create() { return new Ref<>(); }

  public T get() { return myValue; }
  public void set(T value) { myValue = value; }
  public boolean isNull() { return myValue == null; }

  @Override
  public String toString() { return String.valueOf(myValue); }

  public static <T> T deref(Ref<T> ref) { return ref == null ? null : ref.get(); }
}
