// Stand-in for the host's JDBC access library (dekaf): the queries run in one transaction.
package org.jetbrains.dekaf.core;

import org.jetbrains.dekaf.sql.SqlQuery;

import java.sql.Connection;

public interface DBTransaction {
  <S> DBQueryRunner<S> query(SqlQuery<S> query);

  default <S> DBQueryRunner<S> query(String queryText, ResultLayout<S> layout) {
    return query(new SqlQuery<>(queryText, layout));
  }

  Connection getConnection();
}
