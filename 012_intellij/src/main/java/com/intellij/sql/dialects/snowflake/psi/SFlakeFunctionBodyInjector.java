package com.intellij.sql.dialects.snowflake.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.postgres.psi.FunctionBodyInjector;
import com.intellij.sql.dialects.snowflake.SFlakeDialect;
import com.intellij.sql.dialects.snowflake.SFlakeElementTypes;
import com.intellij.sql.psi.SqlCompositeElementTypes;

import org.jetbrains.annotations.NotNull;

/**
 * Injects Snowflake into the bodies of its SQL functions (the lazy code block of CREATE FUNCTION ... AS '...').
 */
public class SFlakeFunctionBodyInjector extends FunctionBodyInjector {
  @NotNull
  @Override
  protected IElementType getBlockElementType() {
    return SFlakeElementTypes.Misc.SFLAKE_LAZY_CODE_BLOCK;
  }

  @NotNull
  @Override
  protected Language getDialect() {
    return SFlakeDialect.INSTANCE;
  }

  /**
   * What a function body is parsed as: a query when it starts with SELECT or WITH, else an
   * expression (a SQL function returns the value of one or the other).
   */
  @NotNull
  public static IElementType getSqlInjectionRoot(@NotNull ASTNode chameleon) {
    // Leading whitespace is dropped so the first word is at the start.
    String text = chameleon.getText().trim();
    // The first word is the leading run of letters and underscores. 'SELECT 1' gives 'SELECT'; a
    // body starting with '(' gives no word and is read as an expression.
    String first = text.split("[^A-Za-z_]", 2)[0];
    // Compared ignoring case, as SQL keywords are.
    return "select".equalsIgnoreCase(first) || "with".equalsIgnoreCase(first)
           ? SqlCompositeElementTypes.SQL_QUERY_EXPRESSION
           : SqlCompositeElementTypes.SQL_EXPRESSION;
  }
}
