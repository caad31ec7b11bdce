package com.intellij.sql.dialects.greenplum;

import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * Every type of the Greenplum dialect in one place: its element types and its keyword tokens.
 */
public interface GPlumTypes extends GPlumElementTypes.All, GPlumTokens {
  /** LOG ERRORS ... SEGMENT REJECT LIMIT n [ROWS | PERCENT] of an external table. */
  SqlCompositeElementType GPLUM_EXTERNAL_TABLE_ERROR_HANDLING = SqlTokenRegistry.getCompositeType("GPLUM_EXTERNAL_TABLE_ERROR_HANDLING");
}
