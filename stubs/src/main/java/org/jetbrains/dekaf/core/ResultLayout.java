// Stand-in for the host's JDBC access library (dekaf): how a whole result becomes one value.
package org.jetbrains.dekaf.core;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ResultLayout<T> {
  public abstract T read(ResultSet rs) throws SQLException;

  /**
   * What the layout gives for a statement that returns no result set.
   */
  public T empty() {
    return null;
  }
}
