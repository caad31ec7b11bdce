// Stand-in for the host IDE's platform: ready-made conditions.
package com.intellij.openapi.util;

public final class Conditions {
  private Conditions() { }

  public static <T> Condition<T> alwaysTrue() { return t -> true; }
  public static <T> Condition<T> alwaysFalse() { return t -> false; }
  public static <T> Condition<T> notNull() { return t -> t != null; }
  /** The condition of the function's value. */
  public static <A, B> Condition<A> compose(com.intellij.util.Function<? super A, ? extends B> function, Condition<? super B> condition) {
    return a -> condition.value(function.fun(a));
  }
  public static <T> Condition<T> is(T value) { return t -> t == value; }
  public static <T> Condition<T> equalTo(Object value) { return t -> java.util.Objects.equals(t, value); }
  public static <T> Condition<T> notEqualTo(Object value) { return t -> !java.util.Objects.equals(t, value); }
  public static <T> Condition<T> instanceOf(Class<?> aClass) { return aClass::isInstance; }

  /** True for an object of any of the classes. */
  public static <T> Condition<T> instanceOf(Class<?>... classes) {
    return o -> { for (Class<?> c : classes) if (c.isInstance(o)) return true; return false; };
  }
  public static <T> Condition<T> notInstanceOf(Class<?> aClass) { return t -> !aClass.isInstance(t); }
  public static <T> Condition<T> or(Condition<? super T> c1, Condition<? super T> c2) { return t -> c1.value(t) || c2.value(t); }
  public static <T> Condition<T> and(Condition<? super T> c1, Condition<? super T> c2) { return t -> c1.value(t) && c2.value(t); }
  public static <T> Condition<T> not(Condition<? super T> c) { return t -> !c.value(t); }
}
