package com.intellij.sql.dialects.hive;

/**
 * The parser of HiveQL: the Hive grammar run for the Hive dialect.
 */
public class HiveParser extends HiveParserBase {
  /**
   * The shared Hive grammar, bound to the one Hive dialect instance.
   */
  public HiveParser() {
    super(HiveDialect.INSTANCE);
  }
}
