package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModModel;

/**
 * What the ModModel kinds share.
 */
public interface PgGPlumBaseModModel extends PgGPlumBaseModel, PgBaseModModel {
}
