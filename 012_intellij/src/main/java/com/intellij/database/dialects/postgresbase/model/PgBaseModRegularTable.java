package com.intellij.database.dialects.postgresbase.model;

/**
 * What the ModRegularTable kinds share.
 */
public interface PgBaseModRegularTable extends PgBaseRegularTable, PgBaseModTable {
}
