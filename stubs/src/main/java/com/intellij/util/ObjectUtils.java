// Stand-in for the host IDE's platform: object helpers, with only the members the parts call.
package com.intellij.util;

public final class ObjectUtils {
  /** A marker object standing for null where null cannot be kept. */
  public static final Object NULL = new Object() {
    @Override public String toString() { return "ObjectUtils.NULL"; }
  };

  private ObjectUtils() { }

  /** The function's result on the object, or null for a null object. */
  public static <T, R> R doIfNotNull(T object, java.util.function.Function<? super T, ? extends R> function) {
    return object == null ? null : function.apply(object);
  }

  /** The first of the two that is not null, or null. */
  public static <T> T chooseNotNull(T first, T second) { return first != null ? first : second; }

  /** The first argument that is not null; null when all are. */
  @SafeVarargs
  public static <T> T coalesce(T... values) {
    for (T value : values) if (value != null) return value;
    return null;
  }

  public static <T> T assertNotNull(T t) {
    if (t == null) throw new AssertionError("the value is null");
    return t;
  }

  /** The object when it is an instance of the class, else null. */
  public static <T> T notNull(T value, T defaultValue) { return value != null ? value : defaultValue; }

  public static <T> T tryCast(Object obj, Class<T> clazz) { return clazz.isInstance(obj) ? clazz.cast(obj) : null; }

  /** What the function makes of the object if it is of the class, else null. */
  public static <T, V> V doIfCast(Object obj, Class<T> clazz, java.util.function.Function<? super T, ? extends V> convertor) {
    return clazz.isInstance(obj) ? convertor.apply(clazz.cast(obj)) : null;
  }

  /** Hands the object to the consumer when it is of the class. */
  public static <T> void consumeIfCast(Object obj, Class<T> clazz, Consumer<? super T> consumer) {
    if (clazz.isInstance(obj)) consumer.consume(clazz.cast(obj));
  }

  public static <T> T notNull(T value) {
    if (value == null) throw new NullPointerException("the value is null");
    return value;
  }
}
