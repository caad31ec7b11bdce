package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModIndex;

/**
 * Modifiable CassMixinIndex.
 */
public interface CassModMixinIndex extends CassMixinIndex, BasicModIndex {
}
