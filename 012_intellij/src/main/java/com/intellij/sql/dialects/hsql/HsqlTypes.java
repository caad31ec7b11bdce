package com.intellij.sql.dialects.hsql;

import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * Every type of the HSQLDB dialect in one place: its element types, NEXT VALUE FOR and its
 * keyword tokens.
 */
public interface HsqlTypes extends HsqlElementTypes.All, HsqlTokens {
  /**
   * NEXT VALUE FOR sequence, an expression kept apart from the generated element types.
   */
  SqlCompositeElementType HSQL_SEQUENCE_VALUE_EXPRESSION = SqlTokenRegistry.getCompositeType("HSQL_SEQUENCE_VALUE_EXPRESSION");
}
