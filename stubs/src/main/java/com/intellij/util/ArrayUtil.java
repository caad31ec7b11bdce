// Stand-in for the host IDE's platform: array helpers, with only the members the parts call.
package com.intellij.util;

import java.util.Arrays;

public final class ArrayUtil {
  private ArrayUtil() {}

  /** A new array of the first array's component type holding a's elements, then b's. */
  @SafeVarargs
  public static <T> T[] mergeArrays(T[] a, T... b) {
    T[] result = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  public static <T> T getLastElement(T[] array) { return array == null || array.length == 0 ? null : array[array.length - 1]; }
  public static <T> T getFirstElement(T[] array) { return array == null || array.length == 0 ? null : array[0]; }

  /** The index of the first element equal to the object; -1 when there is none. */
  public static <T> int indexOf(T[] array, T object) {
    for (int i = 0; i < array.length; i++) if (java.util.Objects.equals(array[i], object)) return i;
    return -1;
  }
  public static boolean isEmpty(Object[] array) { return array == null || array.length == 0; }
  @SuppressWarnings("unchecked")
  public static <T> T[] append(T[] src, T element, Class<T> componentType) {
    T[] result = (T[])java.lang.reflect.Array.newInstance(componentType, src.length + 1);
    System.arraycopy(src, 0, result, 0, src.length);
    result[src.length] = element;
    return result;
  }
  public static String[] toStringArray(java.util.Collection<String> collection) { return collection.toArray(EMPTY_STRING_ARRAY); }

  /** A copy of the array. */
  public static <T> T[] copyOf(T[] array) { return array.clone(); }

  public static <T> boolean contains(T o, T... objects) { return find(objects, o) >= 0; }

  /** The index of the first element equal to the object, or -1. */
  public static <T> int find(T[] src, T obj) {
    for (int i = 0; i < src.length; i++) if (java.util.Objects.equals(src[i], obj)) return i;
    return -1;
  }

  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
  public static final long[] EMPTY_LONG_ARRAY = new long[0];

  public static Object[] toObjectArray(java.util.Collection<?> collection) {
    return collection.toArray();
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] toObjectArray(java.util.Collection<? extends T> collection, Class<T> aClass) {
    return collection.toArray((T[])java.lang.reflect.Array.newInstance(aClass, collection.size()));
  }

  public static final java.io.File[] EMPTY_FILE_ARRAY = new java.io.File[0];
}
