package com.intellij.database.datagrid;

/**
 * The position of a row or a column in a grid's model; the type parameter tells which.
 */
public final class ModelIndex<T> {
  private final int myValue;

  private ModelIndex(int value) {
    myValue = value;
  }

  public static <T> ModelIndex<T> forColumn(int value) {
    return new ModelIndex<>(value);
  }

  public static <T> ModelIndex<T> forRow(int value) {
    return new ModelIndex<>(value);
  }

  public int asInteger() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    // Equality goes by the value alone, since the type parameter is gone at run time: a row index
    // 3 equals a column index 3.
    return o instanceof ModelIndex && ((ModelIndex<?>)o).myValue == myValue;
  }

  @Override
  public int hashCode() {
    return myValue;
  }
}
