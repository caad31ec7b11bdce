package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicTable;

/**
 * What the Table kinds share.
 */
public interface PgBaseTable extends PgBaseLikeStoredTable, BasicTable {
}
