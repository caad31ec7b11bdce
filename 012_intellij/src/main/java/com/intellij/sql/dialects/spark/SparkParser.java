package com.intellij.sql.dialects.spark;

import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.hive.HiveParserBase;

/**
 * The parser of Spark SQL: Hive's grammar, whose rules ask for this class where Spark reads differently.
 */
public abstract class SparkParser extends HiveParserBase {
  /**
   * The dialect is passed on to Hive's base unchanged.
   */
  protected SparkParser(SqlLanguageDialectEx dialect) {
    super(dialect);
  }
}
