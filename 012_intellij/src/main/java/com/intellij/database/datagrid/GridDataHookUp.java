package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins a grid with where its data comes from: the model that holds the data, and the filter it is read with.
 */
public interface GridDataHookUp<Row, Column> {
  /**
   * The grid reads rows and columns from this model and listens to it for new ones.
   */
  @NotNull
  GridModel<Row, Column> getDataModel();

  /**
   * The filter of the grid's rows; null where the rows cannot be filtered (the result of a query).
   */
  @Nullable
  GridFilteringModel getFilteringModel();
}
