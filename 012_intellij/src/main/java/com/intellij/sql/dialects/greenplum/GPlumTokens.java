package com.intellij.sql.dialects.greenplum;

import com.intellij.sql.dialects.postgres.PostgresTokens;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The keywords of Greenplum: PostgreSQL's and those of its distribution, partitions, external tables and resource
 * management.
 */
public interface GPlumTokens extends PostgresTokens {
  /**
   * Each keyword is looked up in SqlTokenRegistry by its bare text. The GPLUM_ prefix is only part
   * of the field name, not of the text that is matched.
   */
  SqlTokenType GPLUM_DISTRIBUTED = SqlTokenRegistry.getType("DISTRIBUTED");
  SqlTokenType GPLUM_ERRORS = SqlTokenRegistry.getType("ERRORS");
  SqlTokenType GPLUM_EXTERNAL = SqlTokenRegistry.getType("EXTERNAL");
  SqlTokenType GPLUM_LANGUAGE = SqlTokenRegistry.getType("LANGUAGE");
  SqlTokenType GPLUM_LOCATION = SqlTokenRegistry.getType("LOCATION");
  SqlTokenType GPLUM_LOG = SqlTokenRegistry.getType("LOG");
  /**
   * The prefix also keeps these fields from hiding a field of the same short name inherited from
   * PostgresTokens.
   */
  SqlTokenType GPLUM_ON = SqlTokenRegistry.getType("ON");
  SqlTokenType GPLUM_PARTITION = SqlTokenRegistry.getType("PARTITION");
  SqlTokenType GPLUM_PROTOCOL = SqlTokenRegistry.getType("PROTOCOL");
  SqlTokenType GPLUM_QUEUE = SqlTokenRegistry.getType("QUEUE");
  SqlTokenType GPLUM_RANDOMLY = SqlTokenRegistry.getType("RANDOMLY");
  SqlTokenType GPLUM_REJECT = SqlTokenRegistry.getType("REJECT");
  SqlTokenType GPLUM_RESOURCE = SqlTokenRegistry.getType("RESOURCE");
  SqlTokenType GPLUM_SEGMENT = SqlTokenRegistry.getType("SEGMENT");
  SqlTokenType GPLUM_VARIADIC = SqlTokenRegistry.getType("VARIADIC");
  SqlTokenType GPLUM_WEB = SqlTokenRegistry.getType("WEB");

  // The words of external tables and partitions that the object builder reads.
  SqlTokenType GPLUM_ALL = SqlTokenRegistry.getType("ALL");
  SqlTokenType GPLUM_DEFAULT = SqlTokenRegistry.getType("DEFAULT");
  SqlTokenType GPLUM_ENCODING = SqlTokenRegistry.getType("ENCODING");
  SqlTokenType GPLUM_END = SqlTokenRegistry.getType("END");
  SqlTokenType GPLUM_EVERY = SqlTokenRegistry.getType("EVERY");
  SqlTokenType GPLUM_EXCLUSIVE = SqlTokenRegistry.getType("EXCLUSIVE");
  SqlTokenType GPLUM_EXECUTE = SqlTokenRegistry.getType("EXECUTE");
  SqlTokenType GPLUM_FORMAT = SqlTokenRegistry.getType("FORMAT");
  SqlTokenType GPLUM_HOST = SqlTokenRegistry.getType("HOST");
  SqlTokenType GPLUM_INCLUSIVE = SqlTokenRegistry.getType("INCLUSIVE");
  SqlTokenType GPLUM_MASTER = SqlTokenRegistry.getType("MASTER");
  SqlTokenType GPLUM_RANGE = SqlTokenRegistry.getType("RANGE");
  SqlTokenType GPLUM_START = SqlTokenRegistry.getType("START");
  SqlTokenType GPLUM_VALUES = SqlTokenRegistry.getType("VALUES");
  SqlTokenType GPLUM_WRITABLE = SqlTokenRegistry.getType("WRITABLE");
}
