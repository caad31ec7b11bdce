// Stand-in for the host's JDBC access library (dekaf): turns a query's text into the text that runs.
package org.jetbrains.dekaf.sql;

import java.util.List;

public interface SqlRewriter {
  /**
   * The text to run; the values of the placeholders it puts in go into params, in order.
   */
  String rewrite(String text, List<Object> params);
}
