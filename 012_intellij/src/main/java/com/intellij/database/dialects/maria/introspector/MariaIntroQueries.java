/*
 * Holds the MariaDB check-constraint introspection query, built once in the shared M_QUERIES
 * instance from this class's Scriptum.
 */
package com.intellij.database.dialects.maria.introspector;

import java.util.List;

import org.jetbrains.dekaf.core.Layouts;
import org.jetbrains.dekaf.sql.Scriptum;
import org.jetbrains.dekaf.sql.SqlQuery;

public final class MariaIntroQueries {
  static final MariaIntroQueries M_QUERIES = new MariaIntroQueries();

  /**
   * Must stay declared before the query field, because field initializers run in textual order and
   * the query is built from it.
   */
  private final Scriptum myScriptum = Scriptum.of(MariaIntroQueries.class);

  final SqlQuery<List<CheckConstraint>> queryCheckConstraints = myScriptum.query(
    "RetrieveCheckConstraintsInfo",
    Layouts.listOf(Layouts.structOf(CheckConstraint.class))
  );

  /**
   * Each list element carries the constraint name, its table name and the check clause text as
   * strings.
   */
  static final class CheckConstraint {
    String constraint_name;
    String table_name;
    String check_clause;
  }
}
