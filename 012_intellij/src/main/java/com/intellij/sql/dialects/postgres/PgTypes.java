package com.intellij.sql.dialects.postgres;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;

/**
 * Every type of the PostgreSQL dialect in one place: its element types and its keyword tokens.
 */
public interface PgTypes extends PostgresElementTypes.All, PostgresTokens {
  // The common tokens and elements under the names the PostgreSQL object builders read them by.
  IElementType PG_LEFT_PAREN = SqlTokens.SQL_LEFT_PAREN;
  /**
   * Aliases of the common objects, so == comparisons match under either name.
   */
  IElementType PG_RIGHT_PAREN = SqlTokens.SQL_RIGHT_PAREN;
  IElementType PG_PARAMETER_LIST = SqlCompositeElementTypes.SQL_PARAMETER_LIST;
  IElementType PG_RETURNS_CLAUSE = SqlCompositeElementTypes.SQL_RETURNS_CLAUSE;
  IElementType PG_SET_ASSIGNMENT = SqlCompositeElementTypes.SQL_SET_ASSIGNMENT;
}
