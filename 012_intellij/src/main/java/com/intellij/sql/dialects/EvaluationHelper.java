package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.sql.psi.SqlElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the query that evaluates an SQL expression on a DBMS's server (registered for the DBMS as
 * {@code <evaluationHelper dbms="..." implementationClass="..."/>}); a DBMS without one selects the expression.
 */
public abstract class EvaluationHelper {
  /** A DBMS without a helper of its own gets the one that selects the expression. */
  public static final DbmsExtension<EvaluationHelper> EP = new DbmsExtension<EvaluationHelper>("com.intellij.database.evaluationHelper") {
    @NotNull
    @Override
    public EvaluationHelper forDbms(@NotNull Dbms dbms) {
      // The registration for the DBMS, which may be absent (null).
      EvaluationHelper helper = super.forDbms(dbms);
      // This override never returns null. A DBMS without a helper gets SELECT.
      return helper != null ? helper : SELECT;
    }
  };

  /**
   * The fallback puts "SELECT " before the expression text as given, e.g. "SELECT 1 + 2". The
   * element is not used.
   */
  private static final EvaluationHelper SELECT = new EvaluationHelper() {
    @NotNull
    @Override
    public String getQuery(@NotNull String expression, @Nullable SqlElement element) {
      return "SELECT " + expression;
    }
  };

  /** The query whose one row holds the value of the expression (its text, and its parsed element). */
  @NotNull
  public abstract String getQuery(@NotNull String expression, @Nullable SqlElement element);
}
