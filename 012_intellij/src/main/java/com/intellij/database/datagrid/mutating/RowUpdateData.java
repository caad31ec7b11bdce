package com.intellij.database.datagrid.mutating;

import org.jetbrains.annotations.NotNull;

/**
 * A statement and how many rows it is expected to change.
 */
public class RowUpdateData {
  private final RowQueryData myQueryData;
  private final int myUpdateCount;

  public RowUpdateData(@NotNull RowQueryData queryData, int updateCount) {
    myQueryData = queryData;
    // Stored as given; no range is checked here.
    myUpdateCount = updateCount;
  }

  @NotNull
  public RowQueryData getQueryData() {
    return myQueryData;
  }

  public int getUpdateCount() {
    return myUpdateCount;
  }
}
