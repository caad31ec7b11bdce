/*
 * Declares three named introspection queries for Greenplum external tables, partitions and
 * distribution keys. Each query's SQL is looked up in the given Scriptum by name, and each result
 * row is laid out as one instance of a nested struct class, so every query returns a list of rows.
 * The row classes hold only mutable fields with defaults and have no behaviour.
 */
package com.intellij.database.dialects.greenplum.introspector

import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumBaseIntroQueries
import com.intellij.database.model.properties.GPlumExternalTableFormat
import com.intellij.database.model.properties.GPlumExternalTableRejectLimitType
import com.intellij.database.model.properties.GPlumPartitionKind
import kotlin.jvm.JvmField
import org.jetbrains.dekaf.core.Layouts
import org.jetbrains.dekaf.sql.Scriptum
import org.jetbrains.dekaf.sql.SqlQuery

class GPlumIntroQueries(scriptum: Scriptum) : PgGPlumBaseIntroQueries(scriptum) {
  /**
   * The query text is resolved from the scriptum under the name RetrieveExternalTables when this
   * object is built, so that name must exist in the loaded script set.
   */
  val retrieveExternalTables: SqlQuery<List<OneExternalTable>> = scriptum.query(
      "RetrieveExternalTables",
      Layouts.listOf(Layouts.structOf(OneExternalTable::class.java))
  )

  val retrievePartitions: SqlQuery<List<OnePartition>> = scriptum.query(
      "RetrievePartitions",
      Layouts.listOf(Layouts.structOf(OnePartition::class.java))
  )

  val retrieveDistributionKeys: SqlQuery<List<OneDistributionKeys>> = scriptum.query(
      "RetrieveDistributionKeys",
      Layouts.listOf(Layouts.structOf(OneDistributionKeys::class.java))
  )

  class OneExternalTable {
    // @JvmField makes each property a plain public Java field rather than a getter/setter pair.
    @JvmField
    var state_number = 0L
    @JvmField
    var id = 0L
    @JvmField
    var name: String? = null
    @JvmField
    var writable = false
    @JvmField
    var locations: Array<String> = arrayOf()
    @JvmField
    var command: String? = null
    @JvmField
    var exec_location: String? = null
    // Holds the format's marker value, not the enum, and starts as the TEXT marker until a row
    // assigns another.
    @JvmField
    var format = GPlumExternalTableFormat.TEXT.marker
    @JvmField
    var format_options: String? = null
    @JvmField
    var encoding: String? = null
    @JvmField
    var reject_limit = 0
    @JvmField
    var reject_limit_type = GPlumExternalTableRejectLimitType.ROWS.marker
  }

  class OnePartition {
    @JvmField
    var id = 0L
    @JvmField
    var name: String? = null
    /**
     * Holds the partition kind's symbol, and LIST is the starting value.
     */
    @JvmField
    var kind = GPlumPartitionKind.LIST.symbol
    @JvmField
    var table_id = 0L
    @JvmField
    var columns: String? = null
    @JvmField
    var parent_id = 0L
    @JvmField
    var values_list: String? = null
    @JvmField
    var start_value: String? = null
    @JvmField
    var end_value: String? = null
    @JvmField
    var every_value: String? = null
    @JvmField
    var start_inclusive = false
    @JvmField
    var end_inclusive = false
    @JvmField
    var is_default = false
    @JvmField
    var order = 0
    @JvmField
    var level = 0
  }
  class OneDistributionKeys {
    @JvmField
    var table_id = 0L
    /**
     * Both the array and its elements are nullable, so a missing key list is not the same as an
     * empty array.
     */
    @JvmField
    var distribution_keys: Array<Int?>? = null
  }

}
