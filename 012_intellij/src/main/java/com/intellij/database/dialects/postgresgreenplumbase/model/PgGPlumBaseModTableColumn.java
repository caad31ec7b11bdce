package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModTableColumn;

/**
 * What the ModTableColumn kinds share.
 */
public interface PgGPlumBaseModTableColumn extends PgGPlumBaseTableColumn, PgBaseModTableColumn, PgGPlumBaseModLikeColumn {
  void setInherited(boolean inherited);

  /**
   * The type is set by its numeric id here, not as a DataType.
   */
  void setTypeId(long typeId);
}
