/*
 * Declares the MariaDB model type, narrowing its root to a MariaRoot.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModel;

import org.jetbrains.annotations.NotNull;

public interface MariaModel extends MysqlBaseModel {
  @NotNull
  @Override
  MariaRoot getRoot();
}
