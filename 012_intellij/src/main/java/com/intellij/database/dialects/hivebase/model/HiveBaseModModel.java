package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicModModel;

/**
 * What the ModModel kinds share.
 */
public interface HiveBaseModModel extends HiveBaseModel, BasicModModel {
}
