package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.mutating.ColumnQueryData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the parameters of a call: in values and out parameters by position ('?' from 1); a value given without a
 * position takes the next free one.
 */
public class StatementParameters {
  /**
   * In values kept in the order they were added. A position given twice gets two entries.
   */
  private final List<ParameterizedStatementData.Parameter> myIn = new ArrayList<>();
  /**
   * Maps each out parameter's position to its SQL type. Setting a position again replaces the type
   * but keeps its original place in the order.
   */
  private final Map<Integer, Integer> myOut = new LinkedHashMap<>();
  private int myNext = 1;

  @NotNull
  public StatementParameters text(@Nullable String value) {
    // The next position is one past the highest used so far, not the first gap. For example, after
    // obj(3, x), text takes position 4.
    return value(myNext, Types.VARCHAR, value);
  }

  @NotNull
  public StatementParameters obj(int position, @Nullable Object value) {
    return value(position, Types.OTHER, value);
  }

  /**
   * An out parameter of the given SQL type.
   */
  @NotNull
  public StatementParameters parameter(int position, int sqlType) {
    myOut.put(position, sqlType);
    myNext = Math.max(myNext, position + 1);
    return this;
  }

  @NotNull
  private StatementParameters value(int position, int sqlType, @Nullable Object value) {
    // Column indexes start at 0, hence position - 1. The column is named after its placeholder,
    // e.g. "?3".
    DataConsumer.Column column = new DataConsumer.Column(position - 1, "?" + position, sqlType, null, null, 0, 0, null, null, null);
    myIn.add(new ParameterizedStatementData.Parameter(new ColumnQueryData(column, value), position));
    myNext = Math.max(myNext, position + 1);
    return this;
  }

  @NotNull
  public CallableStatementData asCallData(@NotNull String sql) {
    // Copies the collections, so adding parameters later does not change the call data returned
    // here.
    return new CallableStatementData(new ParameterizedStatementData.Basis(sql, null),
                                     new ParameterizedStatementData.Decoration(new ArrayList<>(myIn)),
                                     new LinkedHashMap<>(myOut));
  }
}
