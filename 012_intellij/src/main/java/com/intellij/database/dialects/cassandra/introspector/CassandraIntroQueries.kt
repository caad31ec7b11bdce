/*
 * Declares the named queries that read a Cassandra cluster's schema catalog and the row classes
 * their results are decoded into. Each query is fetched by name from one Scriptum bound to this
 * class and wrapped in a Layouts list-of-struct layout for a single row class, whose public
 * mutable fields with defaults give the layout a no-argument constructor and writable slots.
 * Paired classes suffixed 2 and 3 describe two shapes of the same catalog data, and shared
 * interfaces such as OneSchema, OneColumn and OneLikeTable expose one view of both. Callers use
 * the single instance in the companion object.
 */
package com.intellij.database.dialects.cassandra.introspector

import com.intellij.database.model.properties.CassKeyColumn.Companion.ClusteringOrder
import kotlin.jvm.JvmField
import org.jetbrains.dekaf.core.Layouts
import org.jetbrains.dekaf.sql.Scriptum
import org.jetbrains.dekaf.sql.SqlQuery

class CassandraIntroQueries {
  /**
   * Property initializers run top to bottom, so this must stay above every query property; each
   * name passed to query below must exist as an entry in this scriptum.
   */
  private val myScriptum = Scriptum.of(CassandraIntroQueries::class.java)

  /* SCHEMA */

  interface OneSchema {
    // Nullable because the backing keyspace_name field defaults to null until a row value is
    // written into it.
    val name: String?
    val durableWrites: Boolean
  }

  /**
   * Keyspace row that carries the replication strategy class and its options as two separate
   * strings.
   */
  class OneSchema2(
    @JvmField var keyspace_name: String? = null,
    @JvmField var durable_writes: Boolean = false,
    @JvmField var strategy_class: String? = null,
    @JvmField var strategy_options: String? = null
  ) : OneSchema {
    override val name: String?
      get() = keyspace_name

    override val durableWrites: Boolean
      get() = durable_writes
  }

  /**
   * Returns one OneSchema2 per result row.
   */
  val retrieveSchemas2: SqlQuery<List<OneSchema2>> = myScriptum.query("RetrieveSchemas2", Layouts.listOf(Layouts.structOf(OneSchema2::class.java)))

  /**
   * Keyspace row that carries replication as one string instead of a strategy class plus options.
   */
  class OneSchema3(
          @JvmField var keyspace_name: String? = null,
          @JvmField var durable_writes: Boolean = false,
          @JvmField var replication: String? = null
  ) : OneSchema {
    override val name: String?
      get() = keyspace_name

    override val durableWrites: Boolean
      get() = durable_writes

  }

  val retrieveSchemas3: SqlQuery<List<OneSchema3>> = myScriptum.query("RetrieveSchemas3", Layouts.listOf(Layouts.structOf(OneSchema3::class.java)))

  /* TABLES */

  enum class ColumnKind {
    PARTITIONING,
    CLUSTERING,
    REGULAR,
  }


  /**
   * Column view shared by both column row shapes, so callers can read name, position, kind and
   * clustering order without knowing which query produced the row.
   */
  interface OneColumn {
    /**
     * Column name, "c1".
     */
    val colName: String?

    /**
     * Position inside table's columns list.
     */
    val pos: Int
    /**
     * Derived from a raw string field in each implementation rather than stored.
     */
    val k: ColumnKind
    val tableName: String?
    val order: ClusteringOrder?
  }

  /**
   * Column row where the column kind comes from type and the clustering direction is encoded in
   * the validator class name.
   */
  class OneColumn2(@JvmField var name: String? = null,
                   @JvmField var validator: String? = null,
                   @JvmField var table_name: String? = null,
                   @JvmField var type: String? = null,
                   @JvmField var index_name: String? = null,
                   @JvmField var index_options: String? = null,
                   @JvmField var index_type: String? = null,
                   @JvmField var position: Int = 0) : OneColumn {

    override val colName: String?
      get() = name

    override val pos: Int
      get() = position

    /**
     * Only the exact strings "partition_key" and "clustering_key" are recognised; null or any
     * other value, for example "regular", yields REGULAR.
     */
    override val k: ColumnKind
      get() = when (type) {
        "partition_key" -> ColumnKind.PARTITIONING
        "clustering_key" -> ColumnKind.CLUSTERING
        else -> ColumnKind.REGULAR
      }

    override val order: ClusteringOrder?
      get() {
        // Regular columns return null before validator is read; for key columns validator must be
        // non-null or the !! throws. A validator starting with the ReversedType class name gives
        // DESC, any other gives ASC, so partition key columns get ASC too.
        return if (k == ColumnKind.REGULAR) null else when (validator!!.startsWith("org.apache.cassandra.db.marshal.ReversedType")) {
          true -> ClusteringOrder.DESC
          false -> ClusteringOrder.ASC
        }
      }

    override val tableName: String?
      get() = table_name
  }

  /**
   * Returns one OneColumn2 per result row.
   */
  val retrieveColumns2: SqlQuery<List<OneColumn2>> = myScriptum.query("RetrieveColumns2", Layouts.listOf(Layouts.structOf(OneColumn2::class.java)))

  /**
   * Column row where the kind has its own field and the clustering direction is a plain string.
   */
  class OneColumn3(@JvmField var name: String? = null,
                   @JvmField var table_name: String? = null,
                   @JvmField var type: String? = null,
                   @JvmField var kind: String? = null,
                   @JvmField var clustering_order: String? = null,
                   @JvmField var position: Int = 0) : OneColumn {

    override val colName: String?
      get() = name

    override val pos: Int
      get() = position

    // Unlike OneColumn2, the clustering value here is "clustering", not "clustering_key"; null or
    // unknown kinds map to REGULAR.
    override val k: ColumnKind
      get() = when (kind) {
        "partition_key" -> ColumnKind.PARTITIONING
        "clustering" -> ColumnKind.CLUSTERING
        else -> ColumnKind.REGULAR
      }

    // Comparison is exact and case-sensitive: "desc" gives DESC, while "DESC", "asc" or null all
    // give ASC for any non-regular column.
    override val order: ClusteringOrder?
      get() = if (k == ColumnKind.REGULAR) null else when (clustering_order == "desc") {
        true -> ClusteringOrder.DESC
        false -> ClusteringOrder.ASC
      }

    override val tableName: String?
      get() = table_name
  }

  /**
   * Returns one OneColumn3 per result row.
   */
  val retrieveColumns3: SqlQuery<List<OneColumn3>> = myScriptum.query("RetrieveColumns3", Layouts.listOf(Layouts.structOf(OneColumn3::class.java)))


  /**
   * Options common to tables and materialized views in both row shapes; numeric members read 0 or
   * 0.0 whenever the backing field was left at its default.
   */
  interface OneLikeTable {
    val comm: String?
    val bloomFilterFpChance: Double
    val cachingValue: String?
    val compressionValue: String?
    val defaultTimeToLive: Int
    val gcGraceSeconds: Int
    val maxIndexInterval: Int
    val memtableFlushPeriodInMs: Int
    val minIndexInterval: Int
    val readRepairChance: Double
  }

  /**
   * Adds compaction as a strategy class plus options, matching the two-part form used by
   * OneTable2.
   */
  interface OneLikeTable2 : OneLikeTable {
    val compactionStrategyClass: String?
    val compactionStrategyOptions: String?
  }

  /**
   * Adds cdc, a single compaction string and two chance values that only the newer row shapes
   * carry.
   */
  interface OneLikeTable3 : OneLikeTable {
    val cdcValue: Boolean
    val compactionValue: String?
    val crcCheckChance: Double
    val dclocalReadRepairChance: Double
  }

  /**
   * Table row for the single-compaction-string shape; both OneTable3 and OneMatView3 implement
   * OneLikeTable3.
   */
  class OneTable3(
          @JvmField var name: String? = null,
          @JvmField var comment: String? = null,
          @JvmField var bloom_filter_fp_chance: Double = 0.0,
          @JvmField var caching: String? = null,
          @JvmField var cdc: Boolean = false,
          @JvmField var compaction: String? = null,
          @JvmField var compression: String? = null,
          @JvmField var crc_check_chance: Double = 0.0,
          @JvmField var dclocal_read_repair_chance: Double = 0.0,
          @JvmField var default_time_to_live: Int = 0,
          @JvmField var gc_grace_seconds: Int = 0,
          @JvmField var max_index_interval: Int = 0,
          @JvmField var memtable_flush_period_in_ms: Int = 0,
          @JvmField var min_index_interval: Int = 0,
          @JvmField var read_repair_chance: Double = 0.0,
  ) : OneLikeTable3 {

    override val comm: String?
      get() = comment

    override val bloomFilterFpChance: Double
      get() = bloom_filter_fp_chance

    override val cachingValue: String?
      get() = caching

    override val cdcValue: Boolean
      get() = cdc

    override val compactionValue: String?
      get() = compaction

    override val compressionValue: String?
      get() = compression

    override val crcCheckChance: Double
      get() = crc_check_chance

    override val dclocalReadRepairChance: Double
      get() = dclocal_read_repair_chance

    override val defaultTimeToLive: Int
      get() = default_time_to_live

    override val gcGraceSeconds: Int
      get() = gc_grace_seconds

    override val maxIndexInterval: Int
      get() = max_index_interval

    override val memtableFlushPeriodInMs: Int
      get() = memtable_flush_period_in_ms

    override val minIndexInterval: Int
      get() = min_index_interval

    override val readRepairChance: Double
      get() = read_repair_chance
  }

  /**
   * Returns one OneTable3 per result row.
   */
  val retrieveTables3: SqlQuery<List<OneTable3>> = myScriptum.query("RetrieveTables3", Layouts.listOf(Layouts.structOf(OneTable3::class.java)))

  /**
   * Table row where compaction is split into class and options and compression arrives under a
   * different column name.
   */
  class OneTable2(
    @JvmField var name: String? = null,
    @JvmField var comment: String? = null,
    @JvmField var bloom_filter_fp_chance: Double = 0.0,
    @JvmField var caching: String? = null,
    @JvmField var compaction_strategy_class: String? = null,
    @JvmField var compaction_strategy_options: String? = null,
    @JvmField var compression_parameters: String? = null,
    @JvmField var default_time_to_live: Int = 0,
    @JvmField var gc_grace_seconds: Int = 0,
    @JvmField var max_index_interval: Int = 0,
    @JvmField var memtable_flush_period_in_ms: Int = 0,
    @JvmField var min_index_interval: Int = 0,
    @JvmField var read_repair_chance: Double = 0.0,
  ) : OneLikeTable2 {

    override val comm: String?
      get() = comment

    override val bloomFilterFpChance: Double
      get() = bloom_filter_fp_chance

    override val cachingValue: String?
      get() = caching

    override val compactionStrategyClass: String?
      get() = compaction_strategy_class

    override val compactionStrategyOptions: String?
      get() = compaction_strategy_options

    // Maps to compression_parameters, so OneLikeTable callers see one compressionValue whichever
    // table shape was read.
    override val compressionValue: String?
      get() = compression_parameters

    override val defaultTimeToLive: Int
      get() = default_time_to_live

    override val gcGraceSeconds: Int
      get() = gc_grace_seconds

    override val maxIndexInterval: Int
      get() = max_index_interval

    override val memtableFlushPeriodInMs: Int
      get() = memtable_flush_period_in_ms

    override val minIndexInterval: Int
      get() = min_index_interval

    override val readRepairChance: Double
      get() = read_repair_chance
  }

  /**
   * Returns one OneTable2 per result row.
   */
  val retrieveTables2: SqlQuery<List<OneTable2>> = myScriptum.query("RetrieveTables2", Layouts.listOf(Layouts.structOf(OneTable2::class.java)))

  /* MAT VIEWS */

  class OneMatView3(@JvmField var base_table_name: String? = null,
                    @JvmField var where_clause: String? = null,
                    @JvmField var name: String? = null,
                    @JvmField var comment: String? = null,
                    @JvmField var bloom_filter_fp_chance: Double = 0.0,
                    @JvmField var caching: String? = null,
                    @JvmField var cdc: Boolean = false,
                    @JvmField var compaction: String? = null,
                    @JvmField var compression: String? = null,
                    @JvmField var crc_check_chance: Double = 0.0,
                    @JvmField var dclocal_read_repair_chance: Double = 0.0,
                    @JvmField var default_time_to_live: Int = 0,
                    @JvmField var gc_grace_seconds: Int = 0,
                    @JvmField var max_index_interval: Int = 0,
                    @JvmField var memtable_flush_period_in_ms: Int = 0,
                    @JvmField var min_index_interval: Int = 0,
                    @JvmField var read_repair_chance: Double = 0.0,
                   ) : OneLikeTable3 {

    // Materialized view row: the same option set as OneTable3 plus base_table_name and
    // where_clause, exposed through OneLikeTable3.
    override val comm: String?
      get() = comment

    override val bloomFilterFpChance: Double
      get() = bloom_filter_fp_chance

    override val cachingValue: String?
      get() = caching

    override val cdcValue: Boolean
      get() = cdc

    override val compactionValue: String?
      get() = compaction

    override val compressionValue: String?
      get() = compression

    override val crcCheckChance: Double
      get() = crc_check_chance

    override val dclocalReadRepairChance: Double
      get() = dclocal_read_repair_chance

    override val defaultTimeToLive: Int
      get() = default_time_to_live

    override val gcGraceSeconds: Int
      get() = gc_grace_seconds

    override val maxIndexInterval: Int
      get() = max_index_interval

    override val memtableFlushPeriodInMs: Int
      get() = memtable_flush_period_in_ms

    override val minIndexInterval: Int
      get() = min_index_interval

    override val readRepairChance: Double
      get() = read_repair_chance
  }

  /**
   * Only one view query exists, decoded into OneMatView3.
   */
  val retrieveMatViews: SqlQuery<List<OneMatView3>> = myScriptum.query("RetrieveMatViews", Layouts.listOf(Layouts.structOf(OneMatView3::class.java)))

  /* INDICES */

  class OneIndex2(@JvmField var name: String? = null)
  /**
   * OneIndex2 carries only a name, while OneIndex3 adds the owning table, kind and options.
   */
  class OneIndex3(@JvmField var name: String? = null, @JvmField var table_name: String? = null, @JvmField var kind: String? = null, @JvmField var options: String? = null)

  /**
   * Returns one name-only OneIndex2 per result row.
   */
  val retrieveIndices2: SqlQuery<List<OneIndex2>> = myScriptum.query("RetrieveIndices2", Layouts.listOf(Layouts.structOf(OneIndex2::class.java)))
  /**
   * Returns one OneIndex3 per result row, including table, kind and options.
   */
  val retrieveIndices3: SqlQuery<List<OneIndex3>> = myScriptum.query("RetrieveIndices3", Layouts.listOf(Layouts.structOf(OneIndex3::class.java)))

  /* TRIGGERS */

  class OneTrigger(@JvmField var name: String? = null, @JvmField var table_name: String? = null, @JvmField var options: String? = null)


  /**
   * Trigger rows keep their owning table name and options as plain strings.
   */
  val retrieveTriggers: SqlQuery<List<OneTrigger>> = myScriptum.query("RetrieveTriggers", Layouts.listOf(Layouts.structOf(OneTrigger::class.java)))

  /* FUNCTIONS */

  class OneFunction(@JvmField var name: String? = null,
                    @JvmField var argument_types: Array<String>? = null,
                    @JvmField var argument_names: Array<String>? = null,
                    @JvmField var body: String? = null,
                    @JvmField var called_on_null_input: Boolean = false,
                    @JvmField var language: String? = null,
                    @JvmField var return_type: String? = null)

  /**
   * Argument types and names are arrays that stay null when the row gives no value.
   */
  val retrieveFunctions: SqlQuery<List<OneFunction>> = myScriptum.query("RetrieveFunctions", Layouts.listOf(Layouts.structOf(OneFunction::class.java)))

  /* AGGREGATES */

  class OneAggregate(@JvmField var name: String? = null, @JvmField var signature: Array<String>? = null,
                     @JvmField var final_func: String? = null, @JvmField var return_type: String? = null,
                     @JvmField var state_func: String? = null, @JvmField var state_type: String? = null)

  /**
   * The property name is singular but it loads the script entry named "RetrieveAggregates".
   */
  val retrieveAggregate: SqlQuery<List<OneAggregate>> = myScriptum.query("RetrieveAggregates", Layouts.listOf(Layouts.structOf(OneAggregate::class.java)))

  /* TYPES */

  class OneDefType(@JvmField var name: String? = null, @JvmField var field_names: Array<String>? = null,
                   @JvmField var field_types: Array<String>? = null)

  /**
   * The property is named for defined types but loads the script entry named
   * "RetrieveObjectTypes"; field_names and field_types are separate arrays.
   */
  val retrieveDefTypes: SqlQuery<List<OneDefType>> = myScriptum.query("RetrieveObjectTypes", Layouts.listOf(Layouts.structOf(OneDefType::class.java)))

  /* ROLES */

  class OneRole(@JvmField var name: String? = null,
                @JvmField var can_login: Boolean = false,
                @JvmField var is_superuser: Boolean = false
  )

  /**
   * Both role queries decode into the same OneRole class and differ only in the script entry they
   * load.
   */
  val retrieveRoles22: SqlQuery<List<OneRole>> = myScriptum.query("RetrieveRoles22", Layouts.listOf(Layouts.structOf(OneRole::class.java)))
  /**
   * Same OneRole layout as retrieveRoles22, loaded from the "RetrieveRoles21" entry.
   */
  val retrieveRoles21: SqlQuery<List<OneRole>> = myScriptum.query("RetrieveRoles21", Layouts.listOf(Layouts.structOf(OneRole::class.java)))

  companion object {
    // Built when the companion is first initialized, which loads the scriptum and creates every
    // query once for all callers.
    val QUERIES = CassandraIntroQueries()
  }
}
