/*
 * Narrows the inherited root accessor so a MySQL model's root is typed as a MysqlRoot.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModel;

import org.jetbrains.annotations.NotNull;

public interface MysqlModel extends MysqlBaseModel {
  @Override
  @NotNull
  MysqlRoot getRoot();
}
