// Stand-in for the host's JDBC access library (dekaf): how one row of a result becomes one value.
package org.jetbrains.dekaf.core;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class RowLayout<R> {
  public abstract R readRow(ResultSet rs) throws SQLException;
}
