package com.intellij.database.datagrid;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasTable;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataGridUtil {
  private DataGridUtil() {
  }

  /**
   * The actions of a grid's context menu (the registered group Console.TableResult.PopupGroup).
   */
  @NotNull
  public static ActionGroup getGridPopupActions() {
    // The action under this id must be a group; any other kind fails the cast.
    return (ActionGroup)ActionManager.getInstance().getAction("Console.TableResult.PopupGroup");
  }

  /**
   * The column of the grid's table that the result column shows.
   */
  @Nullable
  public static DasColumn getDatabaseColumn(@NotNull DataGrid grid, @Nullable DataConsumer.Column column) {
    DasTable table = grid.getDatabaseTable();
    if (table == null || column == null) return null;
    for (DasColumn c : DasUtil.getColumns(table)) {
      // Names are compared exactly, case included, and the first column with the name wins.
      if (c.getName().equals(column.name)) return c;
    }
    return null;
  }
}
