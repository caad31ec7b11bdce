/*
 * Builds one-line human-readable descriptions of Postgres/Greenplum model elements. content picks
 * a describer by the element's runtime type, and any element it does not match falls back to the
 * superclass. Most describers start from a base text the superclass produces, such as
 * describeSequence, describeTable, describeRoutine, describeColumn or describeTrigger, and append
 * extra details to it. Routines, roles and aggregates build their text from open collect* lists,
 * which subclasses can override to add or change entries.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model

import com.intellij.database.dialects.postgres.model.costAsString
import com.intellij.database.dialects.postgres.model.getAncestors
import com.intellij.database.dialects.postgres.model.getCallRoutine
import com.intellij.database.dialects.postgres.model.getSuccessors
import com.intellij.database.dialects.postgres.model.hasDefaultCacheSize
import com.intellij.database.dialects.postgres.model.hasDefaultType
import com.intellij.database.dialects.postgres.model.isCostDefined
import com.intellij.database.model.DataType
import com.intellij.database.model.DescriptionService
import com.intellij.database.model.ModelFun
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.PgAggregateKind
import java.util.Locale

open class PgGPlumDescriptionService<R : PgGPlumBaseRoutine, DT : PgGPlumBaseDefType, T : PgGPlumBaseTrigger, RL : PgGPlumBaseRole, A: PgGPlumBaseAggregate> : DescriptionService() {
  /**
   * The branches are tested top to bottom and the first match wins, so an element matching several
   * types gets the earliest describer listed.
   */
  override fun content(e: BasicElement, context: DescriptionService.Context): String = when {
    e is PgGPlumBaseSequence -> describePgSequence(e)
    e is PgGPlumBaseRoutine -> describePgRoutine(e as R)
    e is PgGPlumBaseTable -> describePgTable(e)
    e is PgGPlumBaseTableColumn -> describeTableColumn(e)
    e is PgGPlumBaseDefType -> describeDefType(e as DT)
    e is PgGPlumBaseOperator -> describeOperator(e)
    e is PgGPlumBaseTrigger -> describeTrigger(e, context.withSurrogates)
    e is PgGPlumBaseDefTypeCheck -> describeDefTypeCheck(e)
    e is PgGPlumBaseRole -> describeRole(e as RL)
    e is PgGPlumBaseAggregate -> describeAggregate(e as A)
    e is PgGPlumBaseExtension -> describeExtension(e)
    else -> super.content(e, context)
  }

  protected open fun describePgSequence(seq: PgGPlumBaseSequence): String {
    val def = describeSequence(seq)
    // A sequence owned by a column is reported as "private"; every other sequence is reported as
    // "shared".
    val category = if (seq.isOwnedByColumn) "private" else "shared"
    val dataType = if (seq.hasDefaultType()) "" else "data type: " + seq.getDataType()

    val cacheSize = if (seq.hasDefaultCacheSize()) "" else ("cache size: " + seq.getCacheSize())

    // Prefixing a space and then trimming makes an empty part vanish with no stray spaces. For
    // example, a column-owned sequence with the default type and cache 20 gives "private <def>
    // cache size: 20".
    return "$category $def" + " $dataType".trimEnd() + " $cacheSize".trimEnd()
  }

  /**
   * The id lists decide whether a section appears, while the printed names come from resolving
   * those ids to elements. Ancestors are wrapped in parentheses and successors in braces.
   */
  protected fun describePgTable(table: PgGPlumBaseTable): String {
    var d = describeTable(table)
    val ancestorIds = table.getAncestorIds()
    if (ancestorIds.isNotEmpty()) {
      d += " (" + ModelFun.namesAsString(table.getAncestors()) + ")"
    }
    val successorIds = table.getSuccessorIds()
    if (successorIds.isNotEmpty()) {
      d += " {" + ModelFun.namesAsString(table.getSuccessors()) + "}"
    }
    return d
  }

  private fun describePgRoutine(routine: R): String {
    val r = describeRoutine(routine)

    val attributes = collectRoutineAttributes(routine)
    // The joinToString call uses its default ", " separator, giving text such as "<routine>
    // attributes: leakproof, strict". When no attribute applies, nothing is appended.
    return r + if (attributes.isEmpty()) "" else " attributes: " + attributes.joinToString { it }
  }

  /**
   * Flags are added in a fixed order, and the configuration parameters are appended last,
   * unchanged.
   */
  protected open fun collectRoutineAttributes(routine: R): List<String> {
    val attributes = ArrayList<String>()

    if (routine.isLeakproof) attributes.add("leakproof")
    if (routine.isStrict) attributes.add("strict")
    if (routine.isSecurityDefiner) attributes.add("security definer")
    if (routine.isCostDefined()) attributes.add("cost ${routine.costAsString()}")
    attributes.addAll(routine.configurationParameters)

    return attributes
  }

  /**
   * Inherited columns get the prefix "inherited" in front of the column's base description.
   */
  private fun describeTableColumn(column: PgGPlumBaseTableColumn): String = describeColumn(column).let { if (column.isInherited) "inherited $it" else it }

  /**
   * Each fragment is added only when present, in a fixed order. For example, a type with labels a
   * and b and a not-null flag yields "<category> of {a,b} NN".
   */
  private fun describeDefType(dt: DT): String {
    val b = StringBuilder()
    b.append(getTypeCategory(dt))
    if (dt.definition != null) {
      b.append(" of ").append(dt.definition)
    }
    if (dt.labels.isNotEmpty()) {
      b.append(" of {").append(dt.labels.joinToString(",")).append("}")
    }
    if (dt.defaultExpression != null) {
      b.append(" default ").append(dt.defaultExpression)
    }
    if (dt.isNotNull) {
      b.append(" NN")
    }
    return b.toString()
  }

  protected open fun getTypeCategory(dt: DT): String = dt.subKind.human_readable_name()

  private fun describeOperator(op: PgGPlumBaseOperator): String {
    val b = StringBuilder(60)
    // The operator kind's enum name is lowercased using the default locale.
    b.append(op.operatorKind.name.lowercase(Locale.getDefault())).append(" operator (")
    // Operand types equal to UNKNOWN are omitted, and the comma appears only when both types are
    // known. With only the right type known, the text reads "(int) -> <result>".
    if (op.leftType != DataType.UNKNOWN) {
      b.append(op.leftType)
    }
    if (op.leftType != DataType.UNKNOWN && op.rightType != DataType.UNKNOWN) {
      b.append(", ")
    }
    if (op.rightType != DataType.UNKNOWN) {
      b.append(op.rightType)
    }
    b.append(") -> ")
    b.append(op.resultType)
    if (op.callRoutineName != null) {
      b.append(" [bound to ").append(op.callRoutineName).append(']')
    }
    return b.toString()
  }

  /**
   * Extends the base trigger description with the name of the routine it calls.
   */
  private fun describeTrigger(trig: PgGPlumBaseTrigger, withSurrogates: Boolean): String {
    var d = describeTrigger(trig)
    val r = trig.getCallRoutine()
    val rId = trig.getCallRoutineId()
    // The routine name is qualified relative to the trigger's schema. If the name cannot be
    // resolved but the id is non-zero, "???" is shown instead. An id of 0 adds no routine part at
    // all.
    val rName = (if (r == null) null else ModelFun.nameInContextOfSchema(r, trig.getSchema())) ?: if (rId != 0L) "???" else null
    if (rName != null) {
      d += " -> " + rName + "()"
      // When surrogates are requested, the raw routine id is appended, even when the name shows as
      // "???".
      if (withSurrogates) {
        d += " [id=$rId]"
      }
    }
    return d
  }

  private fun describeDefTypeCheck(check: PgGPlumBaseDefTypeCheck): String {
    return "check ${check.predicate}"
  }

  private fun describeRole(role: RL): String {
    // The attributes are joined with spaces, so a role with no listed attribute gets an empty
    // description.
    return collectRoleAttributes(role).joinToString(" ")
  }

  protected open fun collectRoleAttributes(role: RL): List<String> {
    val attributes = mutableListOf<String>()

    if (role.isSuperRole) attributes += "superuser"
    if (role.isCreateDb) attributes += "createdb"
    if (role.isCreateRole) attributes += "createrole"
    // A role is tagged "noinherit" only when inheritance is off. A negative connection limit, such
    // as -1, is left out.
    if (!role.isInherit) attributes += "noinherit"
    if (role.getConnectionLimit() >= 0) attributes += "connection limit ${role.getConnectionLimit()}"
    if (role.getValidUntil() != null) attributes += "valid until ${role.getValidUntil()}"

    return attributes
  }

  private fun describeExtension(extension: PgGPlumBaseExtension): String {
    val attributes = mutableListOf<String>()

    if (extension.version != null) attributes += "version: ${extension.version}"
    if (extension.schemaName != null) attributes += "schemaName: '${extension.schemaName}'"
    // Unlike version and schemaName, availableUpdates is always listed, even when it is null.
    attributes.add("availableUpdates: ${extension.availableUpdates}")

    return "extension " + attributes.joinToString(", ")
  }

  private fun describeAggregate(aggregate: A): String {
    // The aggregate's attributes are joined with ", ".
    return collectAggregateAttributes(aggregate).joinToString()
  }

  /**
   * Transition and transition type are always listed. The other entries appear only when set: a
   * non-null value, a kind other than NORMAL, or a non-zero count of direct arguments.
   */
  protected open fun collectAggregateAttributes(aggregate: A): List<String> {
    val attributes = mutableListOf<String>()

    attributes.add("transition: ${aggregate.transition}")
    attributes.add("transition type: ${aggregate.transitionDataType}")
    if (aggregate.final != null) attributes.add("final function: ${aggregate.final}")
    if (aggregate.initialValue != null) attributes.add("initial value: ${aggregate.initialValue}")
    if (aggregate.sortOperator != null) attributes.add("sort operator: ${aggregate.sortOperator}")
    if (aggregate.aggregateKind != PgAggregateKind.NORMAL) attributes.add("kind: ${aggregate.aggregateKind.name}")
    if (aggregate.directArgs != 0) attributes.add("direct arguments: ${aggregate.directArgs}")

    return attributes
  }
}
