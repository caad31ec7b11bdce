/*
 * Declares the catalog queries used to introspect a Db2 database and the row classes that their
 * results are read into. One Scriptum bound to this object resolves each query by its script name.
 * Each query pairs that name with a layout that turns every returned row into one instance of the
 * matching class and gathers the instances into a list. The row classes are plain mutable holders:
 * every constructor property is a public @JvmField with a default, so Kotlin also emits a
 * no-argument constructor. Four of them also expose a shared view through the sealed
 * ModuleElementInfo, so elements of different kinds can be handled together.
 */
package com.intellij.database.dialects.db2.introspector

import java.math.BigDecimal
import org.jetbrains.dekaf.core.Layouts
import org.jetbrains.dekaf.sql.Scriptum
import org.jetbrains.dekaf.sql.SqlQuery

/**
 * A singleton, so each query below is built once, on first access to the object, and is then
 * shared by every caller.
 */
object Db2IntroQueries {
  /**
   * This must stay above every query property, because Kotlin initializes object properties in
   * textual order. If it were declared below them, it would still be null when they call query and
   * initialization would fail.
   */
  private val myScriptum = Scriptum.of(Db2IntroQueries::class.java)

  // Roles
  class RoleInfo(
    @JvmField var roleid: Long = Long.MIN_VALUE,
    @JvmField var rolename: String = "",
    @JvmField var remarks: String? = null,
  )

  /**
   * Building the SqlQuery takes no connection and executes nothing. It only couples the script
   * name "ListRoles" with a result shape: a list that holds one RoleInfo per row.
   */
  val listRoles: SqlQuery<List<RoleInfo>> = myScriptum.query("ListRoles", Layouts.listOf(Layouts.structOf(RoleInfo::class.java)))

  /**
   * Holds one schema row. remarks is nullable, whereas schemaname defaults to an empty string.
   */
  class SchemaInfo(
    @JvmField var schemaname: String = "",
    @JvmField var remarks: String? = null,
  )

  /**
   * The result shape is the same as every other query here: a list of structs, one per row, and an
   * empty list when no rows come back.
   */
  val listSchemas: SqlQuery<List<SchemaInfo>> = myScriptum.query("ListSchemas", Layouts.listOf(Layouts.structOf(SchemaInfo::class.java)))

  /**
   * type is kept as the raw catalog string. base_tabschema and base_tabname are nullable, so a
   * table row may carry no base object.
   */
  class TableInfo(
    @JvmField var tabname: String = "",
    @JvmField var type: String = "",
    @JvmField var base_tabschema: String? = null,
    @JvmField var base_tabname: String? = null,
    @JvmField var remarks: String? = null,
  )

  /**
   * Yields one TableInfo per row.
   */
  val listTables: SqlQuery<List<TableInfo>> = myScriptum.query("ListTables", Layouts.listOf(Layouts.structOf(TableInfo::class.java)))

  /**
   * colno starts at -1, so a holder whose position was never set cannot be mistaken for column 0.
   * length and scale default to 0, but codepage is nullable here. This differs from TypeInfo and
   * TypeAttributeInfo, where codepage is a plain Int.
   */
  class ColumnInfo(
    @JvmField var tabname: String = "",
    @JvmField var colno: Int = -1,
    @JvmField var colname: String = "",
    @JvmField var typeschema: String = "",
    @JvmField var typename: String = "",
    @JvmField var length: Int = 0,
    @JvmField var scale: Int = 0,
    @JvmField var codepage: Int? = null,
    @JvmField var default: String? = null,
    @JvmField var nulls: String = "",
    @JvmField var identity: String = "",
    @JvmField var remarks: String? = null,
  )

  /**
   * Rows carry tabname but no schema field, so callers can only link a column to its table by
   * name.
   */
  val listColumns: SqlQuery<List<ColumnInfo>> = myScriptum.query("ListColumns", Layouts.listOf(Layouts.structOf(ColumnInfo::class.java)))

  class IndexInfo(
    @JvmField var indname: String = "",
    @JvmField var indschema: String = "",
    @JvmField var tabname: String = "",
    @JvmField var tabschema: String = "",
    @JvmField var uniquerule: String = "",
    @JvmField var remarks: String? = null,
  ) {
    // Starts empty for every new instance. As an ArrayList it keeps insertion order and allows the
    // same name twice.
    val columnNames = ArrayList<String>()
    // A LinkedHashSet keeps names in the order they were added and silently drops a repeated name.
    val reverseColumnNames = LinkedHashSet<String>()
  }

  /**
   * Yields one IndexInfo per row, with both column collections empty.
   */
  val listIndices: SqlQuery<List<IndexInfo>> = myScriptum.query("ListIndices", Layouts.listOf(Layouts.structOf(IndexInfo::class.java)))

  /**
   * indname and indschema together form the same pair that IndexInfo carries, which is the key
   * shared between the two results. colorder is kept as the raw catalog string.
   */
  class IndexColumnInfo(
    @JvmField var indname: String = "",
    @JvmField var indschema: String = "",
    @JvmField var colname: String = "",
    @JvmField var colorder: String = "",
  )

  /**
   * Each row describes one column of one index.
   */
  val listIndexColumns: SqlQuery<List<IndexColumnInfo>> = myScriptum.query("ListIndexColumns", Layouts.listOf(Layouts.structOf(IndexColumnInfo::class.java)))

  /**
   * Holds a constraint by table name and constraint name. type is left as the raw catalog string.
   */
  class TableConstraintInfo(
    @JvmField var tabname: String = "",
    @JvmField var constname: String = "",
    @JvmField var type: String = "",
    @JvmField var remarks: String? = null,
  )

  /**
   * Yields one TableConstraintInfo per row.
   */
  val listTableConstraints: SqlQuery<List<TableConstraintInfo>> = myScriptum.query("ListTableConstraints", Layouts.listOf(Layouts.structOf(TableConstraintInfo::class.java)))

  /**
   * The referenced side is named by reftabschema, reftabname and refkeyname, while the owning
   * table is named only by tabname. deleterule and updaterule are kept as raw strings.
   */
  class ForeignKeyInfo(
    @JvmField var tabname: String = "",
    @JvmField var constname: String = "",
    @JvmField var reftabschema: String = "",
    @JvmField var reftabname: String = "",
    @JvmField var refkeyname: String = "",
    @JvmField var deleterule: String = "",
    @JvmField var updaterule: String = "",
  )

  /**
   * Yields one ForeignKeyInfo per row.
   */
  val listForeignKeys: SqlQuery<List<ForeignKeyInfo>> = myScriptum.query("ListForeignKeys", Layouts.listOf(Layouts.structOf(ForeignKeyInfo::class.java)))

  /**
   * Holds only a fullkeyname and a colname, so each row names one column of one key.
   */
  class KeyColumnInfo(
    @JvmField var fullkeyname: String = "",
    @JvmField var colname: String = "",
  )

  /**
   * Yields one KeyColumnInfo per row.
   */
  val listKeyColumns: SqlQuery<List<KeyColumnInfo>> = myScriptum.query("ListKeyColumns", Layouts.listOf(Layouts.structOf(KeyColumnInfo::class.java)))

  /**
   * text holds the check's body as returned, with empty string as the default.
   */
  class CheckInfo(
    @JvmField var constname: String = "",
    @JvmField var tabname: String = "",
    @JvmField var text: String = "",
  )

  /**
   * Yields one CheckInfo per row.
   */
  val listChecks: SqlQuery<List<CheckInfo>> = myScriptum.query("ListChecks", Layouts.listOf(Layouts.structOf(CheckInfo::class.java)))

  /**
   * The event flags and the timing are kept as separate raw strings rather than combined into one
   * value.
   */
  class TriggerInfo(
    @JvmField var trigname: String = "",
    @JvmField var trigschema: String = "",
    @JvmField var tabname: String = "",
    @JvmField var granularity: String = "",
    @JvmField var trigtime: String = "",
    @JvmField var eventupdate: String = "",
    @JvmField var eventdelete: String = "",
    @JvmField var eventinsert: String = "",
    @JvmField var remarks: String? = null,
  )

  /**
   * Yields one TriggerInfo per row, without its body.
   */
  val listTriggers: SqlQuery<List<TriggerInfo>> = myScriptum.query("ListTriggers", Layouts.listOf(Layouts.structOf(TriggerInfo::class.java)))

  /**
   * Pairs a trigger, identified by trigname, trigschema and tabname, with its text. These are the
   * same three keys that TriggerInfo carries.
   */
  class TriggerSourceInfo(
    @JvmField var trigname: String = "",
    @JvmField var trigschema: String = "",
    @JvmField var tabname: String = "",
    @JvmField var text: String = "",
  )

  /**
   * The body text comes from this separate query rather than from listTriggers.
   */
  val listTriggerSources: SqlQuery<List<TriggerSourceInfo>> = myScriptum.query("ListTriggerSources", Layouts.listOf(Layouts.structOf(TriggerSourceInfo::class.java)))

  /**
   * Links view text to a view by viewname alone.
   */
  class ViewSourceInfo(
    @JvmField var viewname: String = "",
    @JvmField var text: String = "",
  )

  /**
   * Yields one ViewSourceInfo per row.
   */
  val listViewSources: SqlQuery<List<ViewSourceInfo>> = myScriptum.query("ListViewSources", Layouts.listOf(Layouts.structOf(ViewSourceInfo::class.java)))

  /**
   * moduleid defaults to Long.MIN_VALUE, the same unset marker used by the other id fields in this
   * file.
   */
  class ModuleInfo(
    @JvmField var moduleid: Long = Long.MIN_VALUE,
    @JvmField var modulename: String = "",
    @JvmField var moduletype: String = "",
    @JvmField var base_moduleschema: String? = null,
    @JvmField var base_modulename: String? = null,
    @JvmField var remarks: String? = null,
  )

  /**
   * Yields one ModuleInfo per row.
   */
  val listModules: SqlQuery<List<ModuleInfo>> = myScriptum.query("ListModules", Layouts.listOf(Layouts.structOf(ModuleInfo::class.java)))

  /**
   * Represents one of the types of elements that modules can contain.
   */
  sealed class ModuleElementInfo {
    // Each implementation maps this property onto its own id field. Reads and writes go straight
    // through, so the two views can never disagree.
    abstract var id: Long
    // Maps onto the subclass's own name field, for example varname or typename.
    abstract var elementName: String
    // Nullable, because every backing field it maps to is a Long? that defaults to null.
    abstract var moduleId: Long?
    abstract var isPublished: String
  }

  /**
   * Variables implement ModuleElementInfo. typeschema, typemodulename and typename are all
   * nullable, unlike the typed fields in ColumnInfo.
   */
  class VariableInfo(
    @JvmField var varid: Long = Long.MIN_VALUE,
    @JvmField var varname: String = "",
    @JvmField var varmoduleid: Long? = null,
    @JvmField var published: String = "",
    @JvmField var typeschema: String? = null,
    @JvmField var typemodulename: String? = null,
    @JvmField var typename: String? = null,
    @JvmField var length: Int = 0,
    @JvmField var scale: Int = 0,
    @JvmField var codepage: Int? = null,
    @JvmField var default: String? = null,
    @JvmField var readonly: String = "",
    @JvmField var remarks: String? = null,
  ) : ModuleElementInfo() {
    /**
     * The getter and setter both use varid, so setting id also changes varid.
     */
    override var id: Long
      get() = varid
      set(value) { varid = value }
    override var elementName: String
      get() = varname
      set(value) { varname = value }
    override var moduleId: Long?
      get() = varmoduleid
      set(value) { varmoduleid = value }
    override var isPublished: String
      get() = published
      set(value) { published = value }
  }

  /**
   * Yields one VariableInfo per row.
   */
  val listVariables: SqlQuery<List<VariableInfo>> = myScriptum.query("ListVariables", Layouts.listOf(Layouts.structOf(VariableInfo::class.java)))

  /**
   * The smallest ModuleElementInfo: besides the four shared fields it carries only a nullable
   * sqlstate.
   */
  class ConditionInfo(
    @JvmField var condid: Long = Long.MIN_VALUE,
    @JvmField var condname: String = "",
    @JvmField var condmoduleid: Long? = null,
    @JvmField var published: String = "",
    @JvmField var sqlstate: String? = null,
  ) : ModuleElementInfo() {
    // Backed by condid. The other three overrides below follow the same read-through and
    // write-through pattern.
    override var id: Long
      get() = condid
      set(value) { condid = value }
    override var elementName: String
      get() = condname
      set(value) { condname = value }
    override var moduleId: Long?
      get() = condmoduleid
      set(value) { condmoduleid = value }
    override var isPublished: String
      get() = published
      set(value) { published = value }
  }

  /**
   * Yields one ConditionInfo per row.
   */
  val listConditions: SqlQuery<List<ConditionInfo>> = myScriptum.query("ListConditions", Layouts.listOf(Layouts.structOf(ConditionInfo::class.java)))

  /**
   * specificname sits alongside routinename, and RoutineParameterInfo refers back to a routine
   * through specificname and routinemoduleid.
   */
  class RoutineInfo(
    @JvmField var routineid: Long = Long.MIN_VALUE,
    @JvmField var routinename: String = "",
    @JvmField var specificname: String = "",
    @JvmField var routinemoduleid: Long? = null,
    @JvmField var published: String = "",
    @JvmField var routinetype: String = "",
    @JvmField var return_typeschema: String? = null,
    @JvmField var return_typemodule: String? = null,
    @JvmField var return_typename: String? = null,
    @JvmField var remarks: String? = null,
  ) : ModuleElementInfo() {
    // Backed by routineid, which RoutineSourceInfo also carries.
    override var id: Long
      get() = routineid
      set(value) { routineid = value }
    override var elementName: String
      get() = routinename
      set(value) { routinename = value }
    override var moduleId: Long?
      get() = routinemoduleid
      set(value) { routinemoduleid = value }
    override var isPublished: String
      get() = published
      set(value) { published = value }
  }

  /**
   * Yields one RoutineInfo per row.
   */
  val listRoutines: SqlQuery<List<RoutineInfo>> = myScriptum.query("ListRoutines", Layouts.listOf(Layouts.structOf(RoutineInfo::class.java)))

  /**
   * Not a ModuleElementInfo and has no module id. The behaviour columns are all raw strings, and
   * only scratchpad_length is numeric. overridden_methodid is nullable.
   */
  class MethodInfo(
    @JvmField var routineid: Long = Long.MIN_VALUE,
    @JvmField var routinename: String = "",
    @JvmField var specificname: String = "",
    @JvmField var return_typeschema: String? = null,
    @JvmField var return_typemodule: String? = null,
    @JvmField var return_typename: String? = null,
    @JvmField var subject_typeschema: String? = null,
    @JvmField var subject_typename: String? = null,
    @JvmField var overridden_methodid: Long? = null,
    @JvmField var language: String = "",
    @JvmField var deterministic: String = "",
    @JvmField var external_action: String = "",
    @JvmField var sql_data_access: String = "",
    @JvmField var nullcall: String = "",
    @JvmField var spec_reg: String = "",
    @JvmField var parameter_style: String = "",
    @JvmField var fenced: String = "",
    @JvmField var threadsafe: String = "",
    @JvmField var scratchpad_length: Int = 0,
    @JvmField var finalcall: String = "",
    @JvmField var parallel: String = "",
    @JvmField var dbinfo: String = "",
    @JvmField var remarks: String? = null,
  )

  /**
   * Yields one MethodInfo per row.
   */
  val listMethods: SqlQuery<List<MethodInfo>> = myScriptum.query("ListMethods", Layouts.listOf(Layouts.structOf(MethodInfo::class.java)))

  /**
   * ordinal starts at -1 when unset. parmname is nullable, so a parameter row may have no name.
   */
  class RoutineParameterInfo(
    @JvmField var specificname: String = "",
    @JvmField var routinemoduleid: Long? = null,
    @JvmField var parmname: String? = null,
    @JvmField var rowtype: String = "",
    @JvmField var ordinal: Int = -1,
    @JvmField var typeschema: String? = null,
    @JvmField var typemodule: String? = null,
    @JvmField var typename: String? = null,
    @JvmField var length: Int = 0,
    @JvmField var scale: Int = 0,
    @JvmField var codepage: Int? = null,
    @JvmField var default: String? = null,
  )

  /**
   * Yields one RoutineParameterInfo per row.
   */
  val listRoutineParameters: SqlQuery<List<RoutineParameterInfo>> = myScriptum.query("ListRoutineParameters", Layouts.listOf(Layouts.structOf(RoutineParameterInfo::class.java)))

  /**
   * Keyed by routineid and routinemoduleid. text is nullable here, unlike the source text in the
   * trigger, view and check holders.
   */
  class RoutineSourceInfo(
    @JvmField var routineid: Long = Long.MIN_VALUE,
    @JvmField var routinemoduleid: Long? = null,
    @JvmField var text: String? = null,
  )

  /**
   * Yields one RoutineSourceInfo per row.
   */
  val listRoutineSources: SqlQuery<List<RoutineSourceInfo>> = myScriptum.query("ListRoutineSources", Layouts.listOf(Layouts.structOf(RoutineSourceInfo::class.java)))

  /**
   * This ModuleElementInfo carries the source-type fields and the array fields side by side, all
   * nullable. length, scale and codepage are plain Ints that default to 0.
   */
  class TypeInfo(
    @JvmField var typeid: Long = Long.MIN_VALUE,
    @JvmField var typename: String = "",
    @JvmField var typemoduleid: Long? = null,
    @JvmField var published: String = "",
    @JvmField var metatype: String = "",
    @JvmField var instantiable: String = "",
    @JvmField var final: String = "",
    @JvmField var with_func_access: String = "",
    @JvmField var sourceschema: String? = null,
    @JvmField var sourcemodulename: String? = null,
    @JvmField var sourcename: String? = null,
    @JvmField var length: Int = 0,
    @JvmField var scale: Int = 0,
    @JvmField var codepage: Int = 0,
    @JvmField var array_length: Int? = null,
    @JvmField var arrayindextypeschema: String? = null,
    @JvmField var arrayindextypename: String? = null,
    @JvmField var arrayindextypelength: Int? = null,
    @JvmField var remarks: String? = null,
  ) : ModuleElementInfo() {
    // Backed by typeid, following the same pattern as the other ModuleElementInfo subclasses.
    override var id: Long
      get() = typeid
      set(value) { typeid = value }
    override var elementName: String
      get() = typename
      set(value) { typename = value }
    override var moduleId: Long?
      get() = typemoduleid
      set(value) { typemoduleid = value }
    override var isPublished: String
      get() = published
      set(value) { published = value }
  }

  /**
   * Yields one TypeInfo per row.
   */
  val listTypes: SqlQuery<List<TypeInfo>> = myScriptum.query("ListTypes", Layouts.listOf(Layouts.structOf(TypeInfo::class.java)))

  /**
   * Names its owning type by typemodulename and typename only, with no type id, and orders
   * attributes by ordinal, which starts at -1.
   */
  class TypeAttributeInfo(
    @JvmField var typemodulename: String? = null,
    @JvmField var typename: String = "",
    @JvmField var attr_name: String = "",
    @JvmField var ordinal: Int = -1,
    @JvmField var attr_typeschema: String = "",
    @JvmField var attr_typemodulename: String? = null,
    @JvmField var attr_typename: String = "",
    @JvmField var length: Int = 0,
    @JvmField var scale: Int = 0,
    @JvmField var codepage: Int = 0,
  )

  /**
   * Yields one TypeAttributeInfo per row.
   */
  val listTypeAttributes: SqlQuery<List<TypeAttributeInfo>> = myScriptum.query("ListTypeAttributes", Layouts.listOf(Layouts.structOf(TypeAttributeInfo::class.java)))

  /**
   * Links a type, given by typename and typemoduleid, to the object it depends on, given by
   * bschema, bmodulename and bname.
   */
  class TypeDependencyInfo(
    @JvmField var typename: String = "",
    @JvmField var typemoduleid: Long? = null,
    @JvmField var bschema: String = "",
    @JvmField var bmodulename: String? = null,
    @JvmField var bname: String = "",
  )

  /**
   * Yields one TypeDependencyInfo per row.
   */
  val listTypeDependencies: SqlQuery<List<TypeDependencyInfo>> = myScriptum.query("ListTypeDependencies", Layouts.listOf(Layouts.structOf(TypeDependencyInfo::class.java)))

  /**
   * increment, start, maxvalue and minvalue use BigDecimal, so their values are held without being
   * narrowed to a fixed-width integer. Each may be null.
   */
  class SequenceInfo(
    @JvmField var seqid: Long = Long.MIN_VALUE,
    @JvmField var seqname: String = "",
    @JvmField var seqtype: String = "",
    @JvmField var base_seqschema: String? = null,
    @JvmField var base_seqname: String? = null,
    @JvmField var increment: BigDecimal? = null,
    @JvmField var start: BigDecimal? = null,
    @JvmField var maxvalue: BigDecimal? = null,
    @JvmField var minvalue: BigDecimal? = null,
    @JvmField var cache: Int = 0,
    @JvmField var cycle: String = "",
    @JvmField var order: String = "",
    @JvmField var precision: Int = 0,
    @JvmField var typeschema: String? = null,
    @JvmField var typemodulename: String? = null,
    @JvmField var typename: String? = null,
    @JvmField var actual_typename: String? = null,
    @JvmField var metatype: String? = null,
    @JvmField var remarks: String? = null,
  )

  /**
   * Yields one SequenceInfo per row.
   */
  val listSequences: SqlQuery<List<SequenceInfo>> = myScriptum.query("ListSequences", Layouts.listOf(Layouts.structOf(SequenceInfo::class.java)))
}
