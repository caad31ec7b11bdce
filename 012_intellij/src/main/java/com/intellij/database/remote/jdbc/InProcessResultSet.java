package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * A driver's result set seen as a {@link RemoteResultSet}: the drivers run in this process, so the rows are read in bulk from
 * the result set itself (the same object is still the driver's {@link ResultSet}).
 */
public final class InProcessResultSet implements InvocationHandler, RemoteResultSet {
  private final ResultSet myResultSet;

  private InProcessResultSet(@NotNull ResultSet resultSet) {
    myResultSet = resultSet;
  }

  /**
   * The result set, also a {@link RemoteResultSet}; null stays null.
   */
  @Nullable
  public static ResultSet wrap(@Nullable ResultSet resultSet) {
    // A result set that is already a RemoteResultSet is returned as is, so it is never wrapped
    // twice.
    if (resultSet == null || resultSet instanceof RemoteResultSet) return resultSet;
    return (ResultSet)Proxy.newProxyInstance(InProcessResultSet.class.getClassLoader(),
                                             new Class<?>[]{ResultSet.class, RemoteResultSet.class},
                                             new InProcessResultSet(resultSet));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // RemoteResultSet's bulk methods run on this handler. Every ResultSet method goes to the
    // driver's object, including next(), which both interfaces declare, because the proxy reports
    // shared methods as those of ResultSet, listed first.
    Object target = method.getDeclaringClass() == RemoteResultSet.class ? this : myResultSet;
    try {
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e) {
      // Unwraps the reflection wrapper so callers see the driver's own exception.
      throw e.getCause();
    }
  }

  @Override
  public List<Object[]> getObjects(DataRetrievingOptions options) throws Exception {
    int columns = myResultSet.getMetaData().getColumnCount();
    List<Object[]> rows = new ArrayList<>();
    // The count is checked first, so the cursor never moves past a row that would not be returned.
    while (rows.size() < options.rows && myResultSet.next()) {
      Object[] row = new Object[columns];
      for (int i = 0; i < columns; i++) {
        // JDBC column indexes start at 1.
        row[i] = options.raw ? myResultSet.getObject(i + 1) : value(myResultSet.getObject(i + 1), options.maxLobLength);
      }
      rows.add(row);
    }
    return rows;
  }

  /**
   * A large object as its text or bytes (at most maxLobLength of them, -1: all), other values as the driver gives them.
   */
  private static Object value(Object value, int maxLobLength) throws Exception {
    if (value instanceof Clob) {
      Clob clob = (Clob)value;
      // Positions start at 1. For example, maxLobLength 1000 on a 5000-character CLOB reads the
      // first 1000.
      long length = maxLobLength < 0 ? clob.length() : Math.min(clob.length(), maxLobLength);
      return clob.getSubString(1, (int)length);
    }
    if (value instanceof Blob) {
      Blob blob = (Blob)value;
      long length = maxLobLength < 0 ? blob.length() : Math.min(blob.length(), maxLobLength);
      return blob.getBytes(1, (int)length);
    }
    return value;
  }

  @Override
  public int scrollToPosition(int position, int offset) throws Exception {
    int row = position;
    for (int i = 0; i < offset && myResultSet.next(); i++) row++;
    // Gives the 1-based number of the row after the last one moved over. For example, position 10
    // and offset 5 give 16, or less if the rows run out.
    return row + 1;
  }

  @Override
  public boolean next() throws Exception {
    return myResultSet.next();
  }
}
