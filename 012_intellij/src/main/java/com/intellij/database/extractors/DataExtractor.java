package com.intellij.database.extractors;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.util.CharOut;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Writes result rows as text in one format.
 */
public interface DataExtractor {
  /**
   * Writes the rows to out, each row's cells in the order of the given columns.
   */
  void extract(@NotNull CharOut out, @NotNull Dbms dbms, boolean selection, @NotNull List<DataConsumer.Column> columns,
               @NotNull List<DataConsumer.Row> rows);
}
