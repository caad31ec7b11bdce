/*
 * Lets a caller change a Spark model through a modifier that is typed to receive the Spark root.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModModel;
import com.intellij.database.model.ModelModifier;

import org.jetbrains.annotations.NotNull;

public interface SparkModModel extends SparkModel, HiveBaseModModel {


  default void modify(@NotNull ModelModifier<? super SparkModRoot> _modifier) {
    modify(SparkModRoot.class, _modifier);
  }
}
