/*
 * Declares the named introspection queries this dialect family runs, each paired with a result
 * layout, and the row classes those layouts fill. Every query is built once, when the object is
 * constructed, from the Scriptum passed in, adding to those inherited from PgBaseIntroQueries. The
 * layout picks the result shape: singleOf for one value, listOf(structOf(...)) for a list of row
 * objects, hashMapOf for a keyed map, and columnOfLongs for a bare column of ids. The nested
 * classes are plain mutable holders whose defaults stand until a value is assigned.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresbase.introspector.PgBaseIntroQueries
import kotlin.jvm.JvmField
import org.jetbrains.dekaf.core.Layouts.columnOfLongs
import org.jetbrains.dekaf.core.Layouts.hashMapOf
import org.jetbrains.dekaf.core.Layouts.listOf
import org.jetbrains.dekaf.core.Layouts.singleOf
import org.jetbrains.dekaf.core.Layouts.structOf
import org.jetbrains.dekaf.sql.Scriptum
import org.jetbrains.dekaf.sql.SqlQuery

open class PgGPlumBaseIntroQueries(scriptum: Scriptum): PgBaseIntroQueries(scriptum) {


  /**
   * Single-value results give one scalar per execution, typed Boolean here and Int below.
   */
  val isSuperUser: SqlQuery<Boolean> = scriptum.query("IsSuperUser", singleOf(Boolean::class.java))

  val dbAge: SqlQuery<Int> = scriptum.query("DbAge", singleOf(Int::class.java))

  /**
   * In list results each row becomes one instance of the nested class named in structOf.
   */
  val listDatabases: SqlQuery<List<IdNameCommentOwner>> = scriptum.query("ListDatabases", listOf(structOf(IdNameCommentOwner::class.java)))

  val listExistentSchemaComments: SqlQuery<List<IdAndSubIds>> = scriptum.query("ListExistentSchemaComments", listOf(structOf(IdAndSubIds::class.java)))

  val retrieveRules: SqlQuery<List<OneRule>> = scriptum.query("RetrieveRules", listOf(structOf(OneRule::class.java)))

  val retrieveRoles: SqlQuery<List<OneRole>> = scriptum.query("RetrieveRoles", listOf(structOf(OneRole::class.java)))

  val retrieveSequences: SqlQuery<List<OneSequence>> = scriptum.query("RetrieveSequences", listOf(structOf(OneSequence::class.java)))

  val retrieveDataTypeChecks: SqlQuery<List<OneDataTypeCheck>> = scriptum.query("RetrieveDataTypeChecks", listOf(structOf(OneDataTypeCheck::class.java)))

  /**
   * Gives a HashMap from a Long key to an array of strings, so callers look up by key instead of
   * scanning rows.
   */
  val retrieveEnumLabels: SqlQuery<Map<Long, Array<String>>> = scriptum.query("RetrieveEnumLabels", hashMapOf(Long::class.java, Array<String>::class.java))

  val retrieveIndices: SqlQuery<List<OneIndex>> = scriptum.query("RetrieveIndices", listOf(structOf(OneIndex::class.java)))

  val retrieveTriggers: SqlQuery<List<OneTrigger>> = scriptum.query("RetrieveTriggers", listOf(structOf(OneTrigger::class.java)))

  val retrieveTriggerSources: SqlQuery<List<OneTriggerSource>> = scriptum.query("RetrieveTriggerSources", listOf(structOf(OneTriggerSource::class.java)))

  val retrieveRuleSources: SqlQuery<List<OneRuleSource>> = scriptum.query("RetrieveRuleSources", listOf(structOf(OneRuleSource::class.java)))

  val retrieveRelations: SqlQuery<List<OneRelation>> = scriptum.query("RetrieveRelations", listOf(structOf(OneRelation::class.java)))

  val retrieveExtensions: SqlQuery<List<OneExtension>> = scriptum.query("RetrieveExtensions", listOf(structOf(OneExtension::class.java)))

  /**
   * Returns one column of longs as a primitive LongArray, with no row objects created.
   */
  val listDatabaseExistentClasses: SqlQuery<LongArray> = scriptum.query("ListDatabaseExistentClasses", columnOfLongs(10_000))

  val listExistentDatabaseComments: SqlQuery<LongArray> = scriptum.query("ListExistentDatabaseComments", columnOfLongs(1_000))

  val retrieveDatabaseComments: SqlQuery<List<OneComment>> = scriptum.query("RetrieveDatabaseComments", listOf(structOf(OneComment::class.java)))


  class IdAndSubIds {
    @JvmField var id = 0L
    // Defaults to an empty Short array rather than null, so a row whose array was never assigned
    // still yields an array.
    @JvmField var sub_ids = emptyArray<Short>()
  }

  class OneRule {
    @JvmField var table_id = 0L
    @JvmField var rule_id = 0L
    @JvmField var rule_state_number = 0L
    @JvmField var rule_name: String? = null
    /**
     * Char fields start as a space and booleans as false, so an unassigned value cannot be told
     * apart from a real space or false.
     */
    @JvmField var rule_event_code = ' '
    @JvmField var rule_fire_mode = ' '
    @JvmField var rule_is_instead = false
  }

  class OneRole {
    @JvmField var role_name: String? = null
    @JvmField var role_id: Long = 0
    @JvmField var is_super: Boolean = false
    @JvmField var is_inherit: Boolean = false
    @JvmField var can_createrole: Boolean = false
    @JvmField var can_createdb: Boolean = false
    @JvmField var can_login: Boolean = false
    @JvmField var is_replication: Boolean = false
    /**
     * These nullable Long and String fields can report null, unlike the Boolean flags, which fall
     * back to false.
     */
    @JvmField var conn_limit: Long? = null
    @JvmField var valid_until: String? = null
    @JvmField var bypass_rls: Boolean = false
    @JvmField var config: Array<String>? = null
    @JvmField var description: String? = null
  }

  /**
   * Implements OwnerHolder by returning the owner field from ownerName, so the row can be passed
   * to code written against that interface.
   */
  class OneSequence : OwnerHolder {
    @JvmField var sequence_id: Long = 0
    @JvmField var sequence_state_number: Long = 0
    @JvmField var sequence_name: String? = null
    /**
     * Bounds, step and cache size are nullable Longs, so a missing value stays null instead of
     * collapsing to 0.
     */
    @JvmField var next_value: Long? = null
    @JvmField var min_value: Long? = null
    @JvmField var max_value: Long? = null
    @JvmField var inc_value: Long? = null
    @JvmField var cycle_option: Boolean = false
    @JvmField var cache_size: Long? = null
    @JvmField var data_type: String? = null
    @JvmField var owner: String? = null

    override val ownerName: String?
      get() = owner
  }

  class OneDataTypeCheck {
    @JvmField var type_id: Long = 0
    @JvmField var constraint_id: Long = 0
    @JvmField var constraint_state_number: Long = 0
    @JvmField var constraint_name: String? = null
    @JvmField var predicate: String? = null
  }

  class OneIndex {
    @JvmField var table_id: Long = 0
    @JvmField var table_kind: Char = ' '
    @JvmField var index_name: String? = null
    @JvmField var index_id: Long = 0
    @JvmField var state_number: Long = 0
    @JvmField var is_unique: Boolean = false
    @JvmField var is_primary: Boolean = false
    /**
     * Positions, operators and options each arrive as a single String rather than an array, so any
     * per-column splitting happens in the caller.
     */
    @JvmField var column_positions: String? = null
    @JvmField var column_operators: String? = null
    @JvmField var column_options: String? = null
    @JvmField var condition: String? = null
    @JvmField var expressions: String? = null
    @JvmField var can_order: Boolean = false
  }

  class OneTrigger {
    @JvmField var table_id: Long = 0
    @JvmField var trigger_id: Long = 0
    @JvmField var trigger_state_number: Long = 0
    @JvmField var trigger_name: String? = null
    @JvmField var function_id: Long = 0
    @JvmField var bits: Byte = 0
    @JvmField var is_deferrable: Boolean = false
    @JvmField var is_init_deferred: Boolean = false
    @JvmField var trigger_fire_mode: Char = ' '
  }

  class OneTriggerSource {
    @JvmField var table_id: Long = 0
    @JvmField var trigger_id: Long = 0
    @JvmField var source_text: String? = null
  }

  class OneRuleSource {
    @JvmField var table_kind: Char = ' '
    @JvmField var table_id: Long = 0
    @JvmField var rule_id: Long = 0
    @JvmField var source_text: String? = null
  }

  /**
   * Describes both ends of a dependency by kind and id; owner_subobject_id defaults to 0 like the
   * other ids.
   */
  class OneRelation {
    @JvmField var dependent_kind: String? = null
    @JvmField var owner_kind: String? = null
    @JvmField var dependent_id: Long = 0
    @JvmField var owner_id: Long = 0
    @JvmField var owner_subobject_id: Long = 0
  }

  class OneExtension {
    @JvmField var id: Long = 0
    @JvmField var state_number: Long = 0
    @JvmField var name: String? = null
    @JvmField var version: String? = null
    @JvmField var schema_id: Long = 0
    @JvmField var schema_name: String? = null
    /**
     * Non-null and initially empty, unlike the nullable config array in OneRole.
     */
    @JvmField var available_updates: Array<String> = emptyArray()
  }
}
