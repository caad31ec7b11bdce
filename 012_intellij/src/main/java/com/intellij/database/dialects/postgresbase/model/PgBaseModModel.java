package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModModel;

/**
 * What the ModModel kinds share.
 */
public interface PgBaseModModel extends PgBaseModel, BasicModModel {
}
