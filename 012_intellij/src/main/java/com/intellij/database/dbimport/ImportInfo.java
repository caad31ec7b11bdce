package com.intellij.database.dbimport;

import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.psi.DbElement;

import org.jetbrains.annotations.NotNull;

/**
 * One import of data into a table: the element it goes into (its data source gives the dialect) and the table as the model
 * knows it.
 */
public class ImportInfo {
  private final DbElement myContext;
  private final Cache myCache;

  public ImportInfo(@NotNull DbElement context, @NotNull BasicTable table) {
    myContext = context;
    // The cache is made once per import and lives as long as the import does.
    myCache = new Cache(table);
  }

  /**
   * The element the data goes into.
   */
  public @NotNull DbElement getContext() {
    return myContext;
  }

  public @NotNull Cache cache() {
    return myCache;
  }

  /**
   * The model objects of the import's target.
   */
  public static class Cache {
    private final BasicTable myTable;

    Cache(@NotNull BasicTable table) {
      myTable = table;
    }

    public @NotNull BasicTable getBasicTable() {
      return myTable;
    }
  }
}
