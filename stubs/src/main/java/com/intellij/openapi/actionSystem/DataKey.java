// Stand-in for the host IDE's platform: a typed key of a data context.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
  private final String myName;

  private DataKey(String name) { myName = name; }

  public static <T> DataKey<T> create(String name) { return new DataKey<>(name); }

  public String getName() { return myName; }

  /** Whether the data id asked for is this key's. */
  public boolean is(String dataId) { return myName.equals(dataId); }

  @SuppressWarnings("unchecked")
  public T getData(DataContext dataContext) { return (T)dataContext.getData(myName); }

  @Override
  public String toString() { return myName; }
}
