package com.intellij.sql.dialects.cassandra;

import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The key words of CQL that are no reserved words (a name may be one of them): those of its keyspace, table, role and
 * routine options.
 */
public interface CassOptionalKeywords {
  /**
   * These words begin or name CQL options, yet a column or table may still be named by one of them
   * without quotes. None is also in CassReservedKeywords.
   */
  SqlTokenType CASS_AS = SqlTokenRegistry.getType("AS");
  SqlTokenType CASS_BLOOM_FILTER_FP_CHANCE = SqlTokenRegistry.getType("BLOOM_FILTER_FP_CHANCE");
  SqlTokenType CASS_CACHING = SqlTokenRegistry.getType("CACHING");
  /**
   * CALLED (ON NULL INPUT) and LANGUAGE belong to CREATE FUNCTION.
   */
  SqlTokenType CASS_CALLED = SqlTokenRegistry.getType("CALLED");
  SqlTokenType CASS_CDC = SqlTokenRegistry.getType("CDC");
  SqlTokenType CASS_CLUSTERING = SqlTokenRegistry.getType("CLUSTERING");
  SqlTokenType CASS_COMMENT = SqlTokenRegistry.getType("COMMENT");
  SqlTokenType CASS_COMPACT = SqlTokenRegistry.getType("COMPACT");
  SqlTokenType CASS_COMPACTION = SqlTokenRegistry.getType("COMPACTION");
  SqlTokenType CASS_COMPRESSION = SqlTokenRegistry.getType("COMPRESSION");
  SqlTokenType CASS_CRC_CHECK_CHANCE = SqlTokenRegistry.getType("CRC_CHECK_CHANCE");
  SqlTokenType CASS_DCLOCAL_READ_REPAIR_CHANCE = SqlTokenRegistry.getType("DCLOCAL_READ_REPAIR_CHANCE");
  SqlTokenType CASS_DEFAULT_TIME_TO_LIVE = SqlTokenRegistry.getType("DEFAULT_TIME_TO_LIVE");
  /**
   * A keyspace option, as is REPLICATION.
   */
  SqlTokenType CASS_DURABLE_WRITES = SqlTokenRegistry.getType("DURABLE_WRITES");
  /**
   * FINALFUNC, INITCOND, SFUNC and STYPE are the clauses of CREATE AGGREGATE.
   */
  SqlTokenType CASS_FINALFUNC = SqlTokenRegistry.getType("FINALFUNC");
  SqlTokenType CASS_GC_GRACE_SECONDS = SqlTokenRegistry.getType("GC_GRACE_SECONDS");
  SqlTokenType CASS_INITCOND = SqlTokenRegistry.getType("INITCOND");
  SqlTokenType CASS_KEYS = SqlTokenRegistry.getType("KEYS");
  SqlTokenType CASS_LANGUAGE = SqlTokenRegistry.getType("LANGUAGE");
  /**
   * LOGIN and SUPERUSER are role options.
   */
  SqlTokenType CASS_LOGIN = SqlTokenRegistry.getType("LOGIN");
  SqlTokenType CASS_MAX_INDEX_INTERVAL = SqlTokenRegistry.getType("MAX_INDEX_INTERVAL");
  SqlTokenType CASS_MEMTABLE_FLUSH_PERIOD_IN_MS = SqlTokenRegistry.getType("MEMTABLE_FLUSH_PERIOD_IN_MS");
  SqlTokenType CASS_MIN_INDEX_INTERVAL = SqlTokenRegistry.getType("MIN_INDEX_INTERVAL");
  SqlTokenType CASS_READ_REPAIR_CHANCE = SqlTokenRegistry.getType("READ_REPAIR_CHANCE");
  SqlTokenType CASS_REPLICATION = SqlTokenRegistry.getType("REPLICATION");
  SqlTokenType CASS_SFUNC = SqlTokenRegistry.getType("SFUNC");
  SqlTokenType CASS_STATIC = SqlTokenRegistry.getType("STATIC");
  SqlTokenType CASS_STORAGE = SqlTokenRegistry.getType("STORAGE");
  SqlTokenType CASS_STYPE = SqlTokenRegistry.getType("STYPE");
  SqlTokenType CASS_SUPERUSER = SqlTokenRegistry.getType("SUPERUSER");
  SqlTokenType CASS_VALUES = SqlTokenRegistry.getType("VALUES");
}
