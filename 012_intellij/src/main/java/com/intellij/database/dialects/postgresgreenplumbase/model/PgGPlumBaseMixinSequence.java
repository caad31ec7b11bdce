package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicSequence;

/**
 * What the MixinSequence kinds share.
 */
public interface PgGPlumBaseMixinSequence extends BasicSequence {
}
