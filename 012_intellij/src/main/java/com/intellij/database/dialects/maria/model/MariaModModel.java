/*
 * Narrows the generic modify call to a modifier that works on a MariaModRoot, passing that class
 * token through.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModModel;
import com.intellij.database.model.ModelModifier;

import org.jetbrains.annotations.NotNull;

public interface MariaModModel extends MariaModel, MysqlBaseModModel {
  default void modify(@NotNull ModelModifier<? super MariaModRoot> modifier) {
    modify(MariaModRoot.class, modifier);
  }
}
