/*
 * Narrows the model's root to MysqlBaseRoot, so callers get that type without casting.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

public interface MysqlBaseModel extends BasicModel {
  @Override
  @NotNull MysqlBaseRoot getRoot();
}
