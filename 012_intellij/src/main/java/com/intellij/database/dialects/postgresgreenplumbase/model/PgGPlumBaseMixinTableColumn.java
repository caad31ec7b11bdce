package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicTableColumn;

/**
 * What the MixinTableColumn kinds share.
 */
public interface PgGPlumBaseMixinTableColumn extends BasicTableColumn {
}
