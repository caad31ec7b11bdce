package com.intellij.database.dialects.cassandra.model.defaults

/**
 * The values a keyspace takes for the options its statement does not give: the model's own (no replication given),
 * the ones the DDL generator leaves out.
 */
object CassSchemaDefaults {
  /**
   * Null, so a keyspace statement with no replication leaves the model's replication unset.
   */
  val replication: String? = null
}
