package com.intellij.database.datagrid;

import com.intellij.database.model.DasTable;
import com.intellij.database.run.ui.DataAccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of result rows shown to the user.
 */
public interface DataGrid {
  @NotNull
  Model getDataModel(@NotNull DataAccessType type);

  /**
   * The database table the grid's rows come from; null for the result of a query.
   */
  @Nullable
  DasTable getDatabaseTable();

  /**
   * Where a grid is shown.
   */
  enum Place {
    /** In an editor of its own (a table's data, a query's result opened in an editor). */
    EDITOR
  }

  interface Model {
    @Nullable
    Object getColumn(@NotNull ModelIndex<?> column);
  }
}
