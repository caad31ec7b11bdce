package com.intellij.database;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Key;

/**
 * What a SQL file (a console's, or one made to analyze a query) is attached to: the data source its names resolve against and
 * the search path of the session it runs in.
 */
public final class DatabaseDataKeys {
  /**
   * Both are kept in the SQL file's user data; the file itself holds no data source or session.
   */
  public static final Key<DbDataSource> DATA_SOURCE_KEY = Key.create("DATA_SOURCE_KEY");
  public static final Key<SearchPath> SEARCH_PATH_KEY = Key.create("SEARCH_PATH_KEY");

  private DatabaseDataKeys() { }
}
