package com.intellij.sql.dialects.hive;

import com.intellij.psi.tree.IElementType;

/**
 * Every type of the Hive dialect in one place: its tokens, its element types and the clauses of its grammar.
 */
public interface HiveTypes extends HiveTokens, HiveElementTypes.All {
  /**
   * PARTITIONED BY (columns) of CREATE TABLE: the partition columns, which the table has besides its own.
   */
  IElementType HIVE_PARTITION_BY_CLAUSE = HiveElementFactory.composite("HIVE_PARTITION_BY_CLAUSE");
  /**
   * PARTITION (name = value, ...) naming a partition of a table (INSERT, LOAD, IMPORT, EXPORT).
   */
  IElementType HIVE_PARTITION_CLAUSE = HiveElementFactory.composite("HIVE_PARTITION_CLAUSE");
}
