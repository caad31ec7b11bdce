package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * The filter a grid's rows are read with: the text of the filter field and the filters applied before.
 */
public interface GridFilteringModel {
  /**
   * The filters applied before, the latest first.
   */
  @NotNull
  List<String> getHistory();

  /**
   * Replaces the whole history, which should be latest first, as getHistory returns it.
   */
  void setHistory(@NotNull List<String> history);

  /**
   * Whether the text now in the filter field is left out of the next request.
   */
  void setIgnoreCurrentText(boolean ignore);
}
