package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModKey;

/**
 * Modifiable CassMixinKey.
 */
public interface CassModMixinKey extends CassMixinKey, BasicModKey {
}
