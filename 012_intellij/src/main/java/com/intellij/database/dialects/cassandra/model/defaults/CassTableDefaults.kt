package com.intellij.database.dialects.cassandra.model.defaults

/**
 * The values a table or a materialized view takes for the map and text options its statement does not give: the
 * model's own (none), the ones the DDL generator leaves out.
 */
object CassTableDefaults {
  /**
   * All four are null, so an option the statement does not give stays unset rather than taking a
   * server value.
   */
  val comment: String? = null
  val caching: String? = null
  val compaction: String? = null
  val compression: String? = null
}
