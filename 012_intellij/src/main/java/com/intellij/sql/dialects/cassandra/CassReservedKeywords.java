package com.intellij.sql.dialects.cassandra;

import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The reserved words of CQL: a name that is one of them is written in double quotes.
 */
public interface CassReservedKeywords {
  /**
   * A name equal to any word here must be written in double quotes, e.g. a column "order" or a
   * table "table".
   */
  SqlTokenType CASS_ADD = SqlTokenRegistry.getType("ADD");
  SqlTokenType CASS_ALLOW = SqlTokenRegistry.getType("ALLOW");
  SqlTokenType CASS_ALTER = SqlTokenRegistry.getType("ALTER");
  SqlTokenType CASS_AND = SqlTokenRegistry.getType("AND");
  /**
   * APPLY closes a batch, as in BEGIN BATCH ... APPLY BATCH.
   */
  SqlTokenType CASS_APPLY = SqlTokenRegistry.getType("APPLY");
  SqlTokenType CASS_ASC = SqlTokenRegistry.getType("ASC");
  SqlTokenType CASS_AUTHORIZE = SqlTokenRegistry.getType("AUTHORIZE");
  SqlTokenType CASS_BATCH = SqlTokenRegistry.getType("BATCH");
  SqlTokenType CASS_BEGIN = SqlTokenRegistry.getType("BEGIN");
  SqlTokenType CASS_BY = SqlTokenRegistry.getType("BY");
  /**
   * COLUMNFAMILY is CQL's older word for TABLE, as SCHEMA is for KEYSPACE; both stay reserved.
   */
  SqlTokenType CASS_COLUMNFAMILY = SqlTokenRegistry.getType("COLUMNFAMILY");
  SqlTokenType CASS_CREATE = SqlTokenRegistry.getType("CREATE");
  SqlTokenType CASS_DELETE = SqlTokenRegistry.getType("DELETE");
  SqlTokenType CASS_DESC = SqlTokenRegistry.getType("DESC");
  SqlTokenType CASS_DESCRIBE = SqlTokenRegistry.getType("DESCRIBE");
  SqlTokenType CASS_DROP = SqlTokenRegistry.getType("DROP");
  SqlTokenType CASS_ENTRIES = SqlTokenRegistry.getType("ENTRIES");
  SqlTokenType CASS_EXECUTE = SqlTokenRegistry.getType("EXECUTE");
  SqlTokenType CASS_FROM = SqlTokenRegistry.getType("FROM");
  SqlTokenType CASS_FULL = SqlTokenRegistry.getType("FULL");
  SqlTokenType CASS_GRANT = SqlTokenRegistry.getType("GRANT");
  SqlTokenType CASS_IF = SqlTokenRegistry.getType("IF");
  SqlTokenType CASS_IN = SqlTokenRegistry.getType("IN");
  SqlTokenType CASS_INDEX = SqlTokenRegistry.getType("INDEX");
  /**
   * INFINITY and NAN are reserved because CQL writes them as float values, not names.
   */
  SqlTokenType CASS_INFINITY = SqlTokenRegistry.getType("INFINITY");
  SqlTokenType CASS_INSERT = SqlTokenRegistry.getType("INSERT");
  SqlTokenType CASS_INTO = SqlTokenRegistry.getType("INTO");
  SqlTokenType CASS_KEYSPACE = SqlTokenRegistry.getType("KEYSPACE");
  SqlTokenType CASS_LIMIT = SqlTokenRegistry.getType("LIMIT");
  SqlTokenType CASS_MODIFY = SqlTokenRegistry.getType("MODIFY");
  SqlTokenType CASS_NAN = SqlTokenRegistry.getType("NAN");
  /**
   * NORECURSIVE ends a LIST PERMISSIONS statement.
   */
  SqlTokenType CASS_NORECURSIVE = SqlTokenRegistry.getType("NORECURSIVE");
  SqlTokenType CASS_NOT = SqlTokenRegistry.getType("NOT");
  SqlTokenType CASS_NULL = SqlTokenRegistry.getType("NULL");
  SqlTokenType CASS_OF = SqlTokenRegistry.getType("OF");
  SqlTokenType CASS_ON = SqlTokenRegistry.getType("ON");
  SqlTokenType CASS_OR = SqlTokenRegistry.getType("OR");
  SqlTokenType CASS_ORDER = SqlTokenRegistry.getType("ORDER");
  SqlTokenType CASS_PRIMARY = SqlTokenRegistry.getType("PRIMARY");
  SqlTokenType CASS_RENAME = SqlTokenRegistry.getType("RENAME");
  SqlTokenType CASS_REPLACE = SqlTokenRegistry.getType("REPLACE");
  SqlTokenType CASS_REVOKE = SqlTokenRegistry.getType("REVOKE");
  SqlTokenType CASS_SCHEMA = SqlTokenRegistry.getType("SCHEMA");
  SqlTokenType CASS_SELECT = SqlTokenRegistry.getType("SELECT");
  SqlTokenType CASS_SET = SqlTokenRegistry.getType("SET");
  SqlTokenType CASS_TABLE = SqlTokenRegistry.getType("TABLE");
  SqlTokenType CASS_TO = SqlTokenRegistry.getType("TO");
  /**
   * TOKEN is reserved though it is written like a function call, as in token(key).
   */
  SqlTokenType CASS_TOKEN = SqlTokenRegistry.getType("TOKEN");
  SqlTokenType CASS_TRUNCATE = SqlTokenRegistry.getType("TRUNCATE");
  /**
   * UNLOGGED belongs to BEGIN UNLOGGED BATCH.
   */
  SqlTokenType CASS_UNLOGGED = SqlTokenRegistry.getType("UNLOGGED");
  SqlTokenType CASS_UPDATE = SqlTokenRegistry.getType("UPDATE");
  SqlTokenType CASS_USE = SqlTokenRegistry.getType("USE");
  SqlTokenType CASS_USING = SqlTokenRegistry.getType("USING");
  SqlTokenType CASS_VIEW = SqlTokenRegistry.getType("VIEW");
  SqlTokenType CASS_WHERE = SqlTokenRegistry.getType("WHERE");
  SqlTokenType CASS_WITH = SqlTokenRegistry.getType("WITH");
}
