package com.intellij.database.datagrid.mutating;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.List;

/**
 * The statements of one change of the data (insert, update or delete), each with the rows it should change.
 */
public class QueryData implements Iterable<RowUpdateData> {
  private final List<RowUpdateData> myData;
  private final Operation myOperation;

  public QueryData(@NotNull List<RowUpdateData> data, @NotNull Operation operation) {
    myData = data;
    myOperation = operation;
  }

  @NotNull
  public Operation getOperation() {
    return myOperation;
  }

  @NotNull
  @Override
  public Iterator<RowUpdateData> iterator() {
    // Iterates the list that was passed in, not a copy, so later changes to that list show here.
    return myData.iterator();
  }

  public enum Operation {
    INSERT("Insert"), UPDATE("Update"), DELETE("Delete");

    private final String myDisplayName;

    Operation(@NotNull String displayName) {
      myDisplayName = displayName;
    }

    @NotNull
    public String displayName() {
      return myDisplayName;
    }

    /**
     * Tables of Hive, Spark and ClickHouse take new rows only: their rows are not updated or deleted one by one.
     */
    public boolean isSupported(@NotNull Dbms dbms) {
      // INSERT is always supported. UPDATE or DELETE gives false on ClickHouse, Hive or Spark, and
      // true on any other DBMS.
      return this == INSERT || !(dbms.isHive() || dbms.isSpark() || dbms.isClickHouse());
    }
  }
}
