package com.intellij.sql.dialects.greenplum;

import com.intellij.sql.dialects.postgres.PostgresTokens;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The keywords of Greenplum: PostgreSQL's and those of its distribution, partitions, external tables and resource
 * management.
 */
public interface GPlumTokens extends PostgresTokens {
  SqlTokenType GPLUM_DISTRIBUTED = SqlTokenRegistry.getType("DISTRIBUTED");
  SqlTokenType GPLUM_ERRORS = SqlTokenRegistry.getType("ERRORS");
  SqlTokenType GPLUM_EXTERNAL = SqlTokenRegistry.getType("EXTERNAL");
  SqlTokenType GPLUM_LANGUAGE = SqlTokenRegistry.getType("LANGUAGE");
  SqlTokenType GPLUM_LOCATION = SqlTokenRegistry.getType("LOCATION");
  SqlTokenType GPLUM_LOG = SqlTokenRegistry.getType("LOG");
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
}
