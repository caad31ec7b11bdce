package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTableColumn;

/**
 * What the TableColumn kinds share.
 */
public interface PgTableColumn extends PgGPlumBaseTableColumn {
}
