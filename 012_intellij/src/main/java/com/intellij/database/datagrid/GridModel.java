package com.intellij.database.datagrid;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The rows and columns a grid shows, and who hears of their coming.
 */
public interface GridModel<Row, Column> extends DataGrid.Model {
  /**
   * Both lists are in model order: a ModelIndex is a position in them.
   */
  @NotNull
  List<Column> getColumns();

  @NotNull
  List<Row> getRows();

  /**
   * Narrows the base model's lookup to this model's column type; null when there is no column at
   * the position.
   */
  @Override
  @Nullable
  Column getColumn(@NotNull ModelIndex<?> column);

  @Nullable
  Object getValueAt(@NotNull ModelIndex<Row> row, @NotNull ModelIndex<Column> column);

  /**
   * The listener hears of the model's changes until parent is disposed.
   */
  void addListener(@NotNull Listener<Row, Column> listener, @NotNull Disposable parent);

  interface Listener<Row, Column> {
    /**
     * The columns at the positions are there now (a new result's columns; its rows come after).
     */
    void columnsAdded(ModelIndexSet<Column> added);

    void rowsAdded(ModelIndexSet<Row> added);
  }
}
