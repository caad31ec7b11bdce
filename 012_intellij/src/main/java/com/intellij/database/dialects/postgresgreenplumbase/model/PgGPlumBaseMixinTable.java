package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicTable;

/**
 * What the MixinTable kinds share.
 */
public interface PgGPlumBaseMixinTable extends BasicTable {
}
