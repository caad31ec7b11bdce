package com.intellij.database.dialects.postgresbase.model;

/**
 * What the RegularTable kinds share.
 */
public interface PgBaseRegularTable extends PgBaseTable {
}
