package com.intellij.sql.dialects.hive;

import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlTokenType;

import static com.intellij.sql.dialects.hive.HiveElementFactory.token;

/**
 * The key words of HiveQL that are no reserved words (a name may be one of them): the common ones and those of
 * Hive's table storage, loading, shell commands and workload management.
 */
public interface HiveOptionalKeywords extends SqlCommonKeywords {
  /**
   * The lexer reads these words as keywords, but none is reserved, so a table or column may be
   * called DATA, FILE or STRING. A grammar rule that reads a name must also accept these tokens,
   * or such names stop parsing. Type words such as STRING, TINYINT, STRUCT and UNIONTYPE are here
   * too, so they can also serve as names.
   */
  SqlTokenType HIVE_ACTIVATE = token("ACTIVATE");
  SqlTokenType HIVE_ADD = token("ADD");
  SqlTokenType HIVE_ANALYZE = token("ANALYZE");
  SqlTokenType HIVE_APPLICATION = token("APPLICATION");
  SqlTokenType HIVE_ARCHIVE = token("ARCHIVE");
  SqlTokenType HIVE_ARCHIVES = token("ARCHIVES");
  SqlTokenType HIVE_AUTOCOMMIT = token("AUTOCOMMIT");
  SqlTokenType HIVE_BUCKETS = token("BUCKETS");
  SqlTokenType HIVE_CLUSTER = token("CLUSTER");
  SqlTokenType HIVE_CLUSTERED = token("CLUSTERED");
  SqlTokenType HIVE_COLLECTION = token("COLLECTION");
  SqlTokenType HIVE_COMMENT = token("COMMENT");
  SqlTokenType HIVE_COMPILE = token("COMPILE");
  SqlTokenType HIVE_COMPUTE = token("COMPUTE");
  SqlTokenType HIVE_DATA = token("DATA");
  SqlTokenType HIVE_DBPROPERTIES = token("DBPROPERTIES");
  SqlTokenType HIVE_DEFINED = token("DEFINED");
  SqlTokenType HIVE_DELIMITED = token("DELIMITED");
  SqlTokenType HIVE_DFS = token("DFS");
  SqlTokenType HIVE_DIRECTORY = token("DIRECTORY");
  SqlTokenType HIVE_DISTRIBUTE = token("DISTRIBUTE");
  SqlTokenType HIVE_ENABLE = token("ENABLE");
  SqlTokenType HIVE_ESCAPED = token("ESCAPED");
  SqlTokenType HIVE_EXPORT = token("EXPORT");
  SqlTokenType HIVE_FIELDS = token("FIELDS");
  SqlTokenType HIVE_FILE = token("FILE");
  SqlTokenType HIVE_FILES = token("FILES");
  SqlTokenType HIVE_FORMAT = token("FORMAT");
  SqlTokenType HIVE_GROOVY = token("GROOVY");
  SqlTokenType HIVE_INPATH = token("INPATH");
  SqlTokenType HIVE_INPUTFORMAT = token("INPUTFORMAT");
  SqlTokenType HIVE_ITEMS = token("ITEMS");
  SqlTokenType HIVE_JAR = token("JAR");
  SqlTokenType HIVE_JARS = token("JARS");
  SqlTokenType HIVE_KEYS = token("KEYS");
  SqlTokenType HIVE_LINES = token("LINES");
  SqlTokenType HIVE_LIST = token("LIST");
  SqlTokenType HIVE_LOAD = token("LOAD");
  SqlTokenType HIVE_LOCATION = token("LOCATION");
  SqlTokenType HIVE_MAPPING = token("MAPPING");
  SqlTokenType HIVE_MSCK = token("MSCK");
  SqlTokenType HIVE_NAMED = token("NAMED");
  SqlTokenType HIVE_OUTPUTFORMAT = token("OUTPUTFORMAT");
  SqlTokenType HIVE_OVERWRITE = token("OVERWRITE");
  SqlTokenType HIVE_PARTITIONED = token("PARTITIONED");
  SqlTokenType HIVE_PLAN = token("PLAN");
  SqlTokenType HIVE_POOL = token("POOL");
  SqlTokenType HIVE_REPAIR = token("REPAIR");
  SqlTokenType HIVE_RESOURCE = token("RESOURCE");
  SqlTokenType HIVE_ROLE = token("ROLE");
  SqlTokenType HIVE_SERDE = token("SERDE");
  SqlTokenType HIVE_SERDEPROPERTIES = token("SERDEPROPERTIES");
  SqlTokenType HIVE_SHOW = token("SHOW");
  SqlTokenType HIVE_SKEWED = token("SKEWED");
  SqlTokenType HIVE_SORT = token("SORT");
  SqlTokenType HIVE_SORTED = token("SORTED");
  SqlTokenType HIVE_STATISTICS = token("STATISTICS");
  SqlTokenType HIVE_STORED = token("STORED");
  SqlTokenType HIVE_STRING = token("STRING");
  SqlTokenType HIVE_STRUCT = token("STRUCT");
  SqlTokenType HIVE_TBLPROPERTIES = token("TBLPROPERTIES");
  SqlTokenType HIVE_TEMPORARY = token("TEMPORARY");
  SqlTokenType HIVE_TERMINATED = token("TERMINATED");
  SqlTokenType HIVE_TINYINT = token("TINYINT");
  SqlTokenType HIVE_UNIONTYPE = token("UNIONTYPE");
  SqlTokenType HIVE_VIEW = token("VIEW");
  SqlTokenType HIVE_ZONE = token("ZONE");

  // The words of storage clauses and column orders that the object builder reads.
  SqlTokenType HIVE_DESC = token("DESC");
  /**
   * These two and DESC are set apart from the list above because the object builder reads them. A
   * renamed or removed token here must be changed in that builder's reading of storage clauses and
   * column orders as well.
   */
  SqlTokenType HIVE_INPUTDRIVER = token("INPUTDRIVER");
  SqlTokenType HIVE_OUTPUTDRIVER = token("OUTPUTDRIVER");
}
