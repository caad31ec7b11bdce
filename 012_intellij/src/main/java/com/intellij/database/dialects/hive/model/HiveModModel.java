/*
 * Hive model whose modify overload fixes the root class to HiveModRoot and hands the modifier to
 * the two-argument modify.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModModel;
import com.intellij.database.model.ModelModifier;

import org.jetbrains.annotations.NotNull;

public interface HiveModModel extends HiveModel, HiveBaseModModel {
  default void modify(@NotNull ModelModifier<? super HiveModRoot> _modifier) {
    modify(HiveModRoot.class, _modifier);
  }
}
