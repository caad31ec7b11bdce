package com.intellij.database.dialects.postgresbase.introspector

import org.jetbrains.dekaf.core.Layouts.columnOfLongs
import org.jetbrains.dekaf.core.Layouts.listOf
import org.jetbrains.dekaf.core.Layouts.rowOf
import org.jetbrains.dekaf.core.Layouts.singleOf
import org.jetbrains.dekaf.core.Layouts.structOf
import org.jetbrains.dekaf.sql.Scriptum
import org.jetbrains.dekaf.sql.SqlQuery

/**
 * The catalog queries of the PostgreSQL family (PostgreSQL, Greenplum, Redshift), by name from the scripts of the
 * queries' class (`PgBaseIntroQueries.sql` and its subclasses' scripts). The rows' fields are named as the columns.
 * A query of a schema takes `:schema_id`; in an incremental pass (`#if INC`) only the objects whose state number
 * (the id of the transaction that last changed them) is above `:tx` are read.
 */
open class PgBaseIntroQueries(scriptum: Scriptum) {

  /**
   * A row that tells the owner of its object.
   */
  interface OwnerHolder {
    val ownerName: String?
  }

  /**
   * This is a single row. search_path stays empty when nothing is returned for it.
   */
  class SessionInfo {
    @JvmField var database_name: String? = null
    @JvmField var schema_name: String? = null
    @JvmField var search_path: Array<String> = emptyArray()
  }

  class IdNameCommentOwner : OwnerHolder {
    /**
     * state_number is the transaction id of the last change; an incremental pass compares it with
     * :tx.
     */
    @JvmField var id: Long = 0
    @JvmField var state_number: Long = 0
    @JvmField var name: String? = null
    @JvmField var comment: String? = null
    @JvmField var owner: String? = null

    override val ownerName: String?
      get() = owner
  }

  class OneComment {
    @JvmField var kind: Char = ' '
    @JvmField var id: Long = 0
    /**
     * sub_id is 0 for the object itself and a column's number for one of its columns.
     */
    @JvmField var sub_id: Short = 0
    @JvmField var comment: String? = null
  }

  class OneType : OwnerHolder {
    @JvmField var type_id: Long = 0
    @JvmField var state_number: Long = 0
    @JvmField var type_name: String? = null
    @JvmField var type_kind: Char = ' '
    @JvmField var type_category: Char = ' '
    @JvmField var base_type: String? = null
    @JvmField var not_null: Boolean = false
    @JvmField var default_expression: String? = null
    @JvmField var owner: String? = null

    override val ownerName: String?
      get() = owner
  }

  class OneTypeAttribute {
    @JvmField var type_id: Long = 0
    @JvmField var position: Short = 0
    @JvmField var name: String? = null
    @JvmField var data_type: String? = null
  }

  class OneTable : OwnerHolder {
    @JvmField var table_id: Long = 0
    @JvmField var table_kind: Char = ' '
    @JvmField var table_name: String? = null
    @JvmField var state_number: Long = 0
    /**
     * The char defaults follow pg_catalog's codes: 'p' is a permanent relation, 'a' is no action,
     * 'v' is volatile, 'u' is parallel unsafe, and 'f' is a function.
     */
    @JvmField var persistence: Char = 'p'
    /**
     * These are the object ids of the relations this one inherits from and of those that inherit
     * from it.
     */
    @JvmField var ancestors: Array<Long> = emptyArray()
    @JvmField var successors: Array<Long> = emptyArray()
    @JvmField var is_partition: Boolean = false
    @JvmField var partition_key: String? = null
    @JvmField var partition_expression: String? = null
    @JvmField var check_option: String? = null
    /**
     * How many parts (columns, constraints, indices, rules, triggers) the relation has.
     */
    @JvmField var children: Int = 0
    @JvmField var owner: String? = null

    override val ownerName: String?
      get() = owner
  }

  class OneColumn {
    @JvmField var table_id: Long = 0
    @JvmField var column_position: Short = 0
    @JvmField var column_name: String? = null
    @JvmField var state_number: Long = 0
    @JvmField var type_id: Long = 0
    @JvmField var type_text: String? = null
    @JvmField var not_null: Boolean = false
    @JvmField var default_expression: String? = null
    @JvmField var inherited: Boolean = false
    @JvmField var sequence_name: String? = null
    @JvmField var options: Array<String> = emptyArray()
  }

  class OneConstraint {
    @JvmField var table_id: Long = 0
    @JvmField var con_id: Long = 0
    @JvmField var con_name: String? = null
    @JvmField var state_number: Long = 0
    @JvmField var con_kind: Char = ' '
    @JvmField var col_names: Array<String> = emptyArray()
    @JvmField var ref_table_id: Long = 0
    @JvmField var ref_schema_name: String? = null
    @JvmField var ref_table_name: String? = null
    /**
     * These are the referenced columns' positions in their table, in the constraint's order. Their
     * names are in ref_col_names.
     */
    @JvmField var ref_col_positions: Array<Short> = emptyArray()
    @JvmField var ref_col_names: Array<String> = emptyArray()
    @JvmField var on_update: Char = 'a'
    @JvmField var on_delete: Char = 'a'
    @JvmField var is_deferrable: Boolean = false
    @JvmField var is_init_deferred: Boolean = false
    @JvmField var predicate: String? = null
    @JvmField var index_name: String? = null
  }

  class OneRoutine : OwnerHolder {
    @JvmField var id: Long = 0
    @JvmField var name: String? = null
    @JvmField var state_number: Long = 0
    @JvmField var kind: Char = 'f'
    @JvmField var language: String? = null
    @JvmField var returns_set: Boolean = false
    @JvmField var return_type: String? = null
    /**
     * The elements are nullable because an unnamed argument has no name.
     */
    @JvmField var arg_names: Array<String?> = emptyArray()
    @JvmField var arg_modes: Array<String> = emptyArray()
    @JvmField var arg_types: Array<String> = emptyArray()
    /**
     * This is a count of the arguments that have defaults, not a list of those defaults.
     */
    @JvmField var arg_defaults: Int = 0
    @JvmField var arguments_definition: String? = null
    @JvmField var result_definition: String? = null
    @JvmField var volatility: Char = 'v'
    @JvmField var is_strict: Boolean = false
    @JvmField var is_security_definer: Boolean = false
    @JvmField var is_leakproof: Boolean = false
    @JvmField var parallel: Char = 'u'
    @JvmField var cost: Double = 0.0
    @JvmField var rows: Double = 0.0
    @JvmField var config: Array<String> = emptyArray()
    @JvmField var owner: String? = null

    override val ownerName: String?
      get() = owner
  }

  class OneSource {
    @JvmField var id: Long = 0
    @JvmField var source_text: String? = null
  }

  val currentState: SqlQuery<Long> = scriptum.query("CurrentState", singleOf(Long::class.java))

  /**
   * The row is used as nullable, so its fields are read through ?. wherever it is used.
   */
  val sessionInfo: SqlQuery<SessionInfo> = scriptum.query("SessionInfo", rowOf(structOf(SessionInfo::class.java)))

  val listSchemas: SqlQuery<List<IdNameCommentOwner>> = scriptum.query("ListSchemas", listOf(structOf(IdNameCommentOwner::class.java)))

  val retrieveTypes: SqlQuery<List<OneType>> = scriptum.query("RetrieveTypes", listOf(structOf(OneType::class.java)))

  val retrieveTypeAttributes: SqlQuery<List<OneTypeAttribute>> = scriptum.query("RetrieveTypeAttributes", listOf(structOf(OneTypeAttribute::class.java)))

  val retrieveTables: SqlQuery<List<OneTable>> = scriptum.query("RetrieveTables", listOf(structOf(OneTable::class.java)))

  val retrieveColumns: SqlQuery<List<OneColumn>> = scriptum.query("RetrieveColumns", listOf(structOf(OneColumn::class.java)))

  val retrieveConstraints: SqlQuery<List<OneConstraint>> = scriptum.query("RetrieveConstraints", listOf(structOf(OneConstraint::class.java)))

  val retrieveRoutines: SqlQuery<List<OneRoutine>> = scriptum.query("RetrieveRoutines", listOf(structOf(OneRoutine::class.java)))

  val retrieveViewSources: SqlQuery<List<OneSource>> = scriptum.query("RetrieveViewSources", listOf(structOf(OneSource::class.java)))

  val retrieveRoutineSources: SqlQuery<List<OneSource>> = scriptum.query("RetrieveRoutineSources", listOf(structOf(OneSource::class.java)))

  val retrieveSchemaComments: SqlQuery<List<OneComment>> = scriptum.query("RetrieveSchemaComments", listOf(structOf(OneComment::class.java)))

  /**
   * The ids of the schema's relations (tables, views, sequences, ...), routines and types: what still exists.
   */
  val listExistentSchemaObjects: SqlQuery<LongArray> = scriptum.query("ListExistentSchemaObjects", columnOfLongs(1_000))
}
