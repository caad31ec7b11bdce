/*
 * Gives a MySQL model a modify overload whose modifier works on MysqlModRoot, with the root type
 * already chosen.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModModel;
import com.intellij.database.model.ModelModifier;

import org.jetbrains.annotations.NotNull;

public interface MysqlModModel extends MysqlModel, MysqlBaseModModel {

  /**
   * Passes MysqlModRoot.class to the two-argument modify, so callers don't name the root class.
   */
  default void modify(@NotNull ModelModifier<? super MysqlModRoot> modifier) {
    modify(MysqlModRoot.class, modifier);
  }
}
