/*
 * Defines the Spark SQL dialect as a Hive-derived dialect that reports the Spark DBMS and the
 * display name "Apache Spark".
 */
package com.intellij.database.dialects.spark;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.dialects.hive.HiveDialectBase;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;

public class SparkDialect extends HiveDialectBase {
  /**
   * Shared instance; the public constructor still allows more instances to be created.
   */
  public static final SparkDialect INSTANCE = new SparkDialect();

  public SparkDialect() {
    // Reuses the Hive type helper and passes lower case for both casing arguments.
    super(new TypeHelper.HiveTypeHelper(), Casing.create(Case.LOWER, Case.LOWER));
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.SPARK;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Apache Spark";
  }
}
