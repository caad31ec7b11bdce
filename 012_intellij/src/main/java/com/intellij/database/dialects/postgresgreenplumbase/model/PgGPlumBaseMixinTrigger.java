package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicTrigger;

/**
 * What the MixinTrigger kinds share.
 */
public interface PgGPlumBaseMixinTrigger extends BasicTrigger {
}
