package com.intellij.database.remote.jdbc;

import java.io.Serializable;
import java.util.List;

/**
 * A result set read by rows in bulk: the rows' values as arrays, one element per column.
 */
public interface RemoteResultSet {
  /**
   * The next rows (at most {@link DataRetrievingOptions#rows}), none at the end.
   */
  List<Object[]> getObjects(DataRetrievingOptions options) throws Exception;

  /**
   * Moves the cursor by {@code offset} rows from {@code position}; gives the number of the row it lands before.
   */
  int scrollToPosition(int position, int offset) throws Exception;

  /**
   * Advances one row, as ResultSet.next() does.
   */
  boolean next() throws Exception;

  /**
   * How rows are read: how many, how much of a large object (-1: all of it), and whether values are kept as the driver
   * gives them (raw) rather than turned into displayable ones.
   */
  class DataRetrievingOptions implements Serializable {
    /**
     * The most rows one call returns; 0 reads none.
     */
    public final int rows;
    /**
     * Any negative value reads a large object whole, not only -1.
     */
    public final int maxLobLength;
    public final boolean raw;

    public DataRetrievingOptions(int rows, int maxLobLength, boolean raw) {
      this.rows = rows;
      this.maxLobLength = maxLobLength;
      this.raw = raw;
    }
  }
}
