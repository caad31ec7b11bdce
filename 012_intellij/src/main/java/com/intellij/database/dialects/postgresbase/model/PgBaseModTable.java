package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModTable;

/**
 * What the ModTable kinds share.
 */
public interface PgBaseModTable extends PgBaseTable, PgBaseModLikeStoredTable, BasicModTable {
}
