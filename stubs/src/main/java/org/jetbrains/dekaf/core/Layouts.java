// Stand-in for the host's JDBC access library (dekaf): the layouts that turn a query's rows into values.
package org.jetbrains.dekaf.core;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Layouts {
  private Layouts() {}

  /**
   * A row as an object of the class whose fields are named as the columns (in any case); columns with no field are
   * skipped, SQL nulls leave a primitive field as it was.
   */
  public static <R> RowLayout<R> structOf(Class<R> rowClass) {
    return new RowLayout<R>() {
      @Override
      public R readRow(ResultSet rs) throws SQLException {
        R row;
        try {
          java.lang.reflect.Constructor<R> constructor = rowClass.getDeclaredConstructor();
          constructor.setAccessible(true);
          row = constructor.newInstance();
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create " + rowClass.getName(), e);
        }
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
          Field field = findField(rowClass, md.getColumnLabel(i));
          if (field == null) continue;
          Object value = convert(rs.getObject(i), field.getType());
          if (value == null && field.getType().isPrimitive()) continue;
          try {
            field.set(row, value);
          }
          catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
        return row;
      }
    };
  }

  /**
   * A row as the value of its first column.
   */
  @SuppressWarnings("unchecked")
  public static <V> RowLayout<V> oneOf(Class<V> valueClass) {
    return new RowLayout<V>() {
      @Override
      public V readRow(ResultSet rs) throws SQLException {
        return (V)convert(rs.getObject(1), valueClass);
      }
    };
  }

  /**
   * A row as an array of its first {@code length} columns (fewer when the row has fewer).
   */
  @SuppressWarnings("unchecked")
  public static <E> RowLayout<E[]> arrayOf(int length, Class<E> elementClass) {
    return new RowLayout<E[]>() {
      @Override
      public E[] readRow(ResultSet rs) throws SQLException {
        int n = Math.min(length, rs.getMetaData().getColumnCount());
        E[] row = (E[])Array.newInstance(elementClass, n);
        for (int i = 0; i < n; i++) row[i] = (E)convert(rs.getObject(i + 1), elementClass);
        return row;
      }
    };
  }

  /**
   * The first row of the result, or null when there is none.
   */
  public static <R> ResultLayout<R> rowOf(RowLayout<R> rowLayout) {
    return new ResultLayout<R>() {
      @Override
      public R read(ResultSet rs) throws SQLException {
        return rs.next() ? rowLayout.readRow(rs) : null;
      }
    };
  }

  /**
   * The first column of the first row, or null when there is no row.
   */
  public static <V> ResultLayout<V> singleOf(Class<V> valueClass) {
    return rowOf(oneOf(valueClass));
  }

  public static <R> ListLayout<R> listOf(RowLayout<R> rowLayout) {
    return new ListLayout<>(rowLayout);
  }

  /**
   * The first column of each row as the key, the second as its value.
   */
  @SuppressWarnings("unchecked")
  public static <K, V> ResultLayout<Map<K, V>> hashMapOf(Class<K> keyClass, Class<V> valueClass) {
    return new ResultLayout<Map<K, V>>() {
      @Override
      public Map<K, V> read(ResultSet rs) throws SQLException {
        Map<K, V> map = new HashMap<>();
        while (rs.next()) {
          map.put((K)convert(rs.getObject(1), keyClass), (V)convert(rs.getObject(2), valueClass));
        }
        return map;
      }

      @Override
      public Map<K, V> empty() {
        return new HashMap<>();
      }
    };
  }

  /**
   * The first column of every row (nulls skipped); the capacity is where the array starts.
   */
  public static ResultLayout<long[]> columnOfLongs(int initialCapacity) {
    return new ResultLayout<long[]>() {
      @Override
      public long[] read(ResultSet rs) throws SQLException {
        long[] values = new long[Math.max(initialCapacity, 1)];
        int n = 0;
        while (rs.next()) {
          Object value = convert(rs.getObject(1), Long.class);
          if (value == null) continue;
          if (n == values.length) values = java.util.Arrays.copyOf(values, n * 2);
          values[n++] = (Long)value;
        }
        return java.util.Arrays.copyOf(values, n);
      }

      @Override
      public long[] empty() {
        return new long[0];
      }
    };
  }

  /**
   * Every row of the result, in order, in a list that the caller may change.
   */
  public static final class ListLayout<R> extends ResultLayout<List<R>> {
    public final RowLayout<R> rowLayout;

    ListLayout(RowLayout<R> rowLayout) {
      this.rowLayout = rowLayout;
    }

    @Override
    public List<R> read(ResultSet rs) throws SQLException {
      List<R> rows = new ArrayList<>();
      while (rs.next()) rows.add(rowLayout.readRow(rs));
      return rows;
    }

    @Override
    public List<R> empty() {
      return new ArrayList<>();
    }
  }

  private static Field findField(Class<?> rowClass, String column) {
    String name = column.toLowerCase(Locale.ROOT);
    for (Class<?> c = rowClass; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (Modifier.isStatic(f.getModifiers()) || !f.getName().toLowerCase(Locale.ROOT).equals(name)) continue;
        f.setAccessible(true);
        return f;
      }
    }
    return null;
  }

  /**
   * The JDBC value as the given type: numbers, booleans (also from "t", "yes", 1), characters (the first of a text),
   * texts, dates, and arrays (from SQL arrays) of these.
   */
  public static Object convert(Object value, Class<?> type) throws SQLException {
    if (value == null) return null;
    if (type == Object.class) return value;
    if (value instanceof java.sql.Array) value = ((java.sql.Array)value).getArray();
    if (type.isArray()) {
      Class<?> component = type.getComponentType();
      if (!value.getClass().isArray()) value = new Object[]{value};
      int n = Array.getLength(value);
      Object result = Array.newInstance(component, n);
      for (int i = 0; i < n; i++) {
        Object element = convert(Array.get(value, i), component);
        if (element != null || !component.isPrimitive()) Array.set(result, i, element);
      }
      return result;
    }
    if (type == String.class) {
      if (value instanceof byte[]) return new String((byte[])value, java.nio.charset.StandardCharsets.UTF_8);
      if (value instanceof java.sql.Clob) {
        java.sql.Clob clob = (java.sql.Clob)value;
        return clob.getSubString(1, (int)clob.length());
      }
      return value.toString();
    }
    if (type == Boolean.class || type == boolean.class) {
      if (value instanceof Boolean) return value;
      if (value instanceof Number) return ((Number)value).intValue() != 0;
      String s = value.toString().trim().toLowerCase(Locale.ROOT);
      return s.equals("t") || s.equals("true") || s.equals("y") || s.equals("yes") || s.equals("1");
    }
    if (type == Character.class || type == char.class) {
      if (value instanceof Character) return value;
      if (value instanceof Number) return (char)((Number)value).intValue();
      String s = value.toString();
      return s.isEmpty() ? null : s.charAt(0);
    }
    if (Number.class.isAssignableFrom(box(type))) {
      Number n;
      if (value instanceof Number) n = (Number)value;
      else if (value instanceof Boolean) n = (Boolean)value ? 1 : 0;
      else {
        String s = value.toString().trim();
        if (s.isEmpty()) return null;
        n = new BigDecimal(s);
      }
      Class<?> t = box(type);
      if (t == Long.class) return n.longValue();
      if (t == Integer.class) return n.intValue();
      if (t == Short.class) return n.shortValue();
      if (t == Byte.class) return n.byteValue();
      if (t == Double.class) return n.doubleValue();
      if (t == Float.class) return n.floatValue();
      if (t == BigDecimal.class) return n instanceof BigDecimal ? n : new BigDecimal(n.toString());
      if (t == java.math.BigInteger.class) return new BigDecimal(n.toString()).toBigInteger();
      return n;
    }
    if (type == java.sql.Timestamp.class || type == java.util.Date.class) {
      if (value instanceof java.sql.Timestamp) return value;
      if (value instanceof java.util.Date) return new java.sql.Timestamp(((java.util.Date)value).getTime());
      if (value instanceof java.time.LocalDateTime) return java.sql.Timestamp.valueOf((java.time.LocalDateTime)value);
      if (value instanceof java.time.OffsetDateTime) return java.sql.Timestamp.from(((java.time.OffsetDateTime)value).toInstant());
      if (value instanceof java.time.LocalDate) return java.sql.Timestamp.valueOf(((java.time.LocalDate)value).atStartOfDay());
      return java.sql.Timestamp.valueOf(value.toString());
    }
    return type.cast(value);
  }

  private static Class<?> box(Class<?> type) {
    if (!type.isPrimitive()) return type;
    if (type == long.class) return Long.class;
    if (type == int.class) return Integer.class;
    if (type == short.class) return Short.class;
    if (type == byte.class) return Byte.class;
    if (type == double.class) return Double.class;
    if (type == float.class) return Float.class;
    if (type == boolean.class) return Boolean.class;
    if (type == char.class) return Character.class;
    return type;
  }
}
