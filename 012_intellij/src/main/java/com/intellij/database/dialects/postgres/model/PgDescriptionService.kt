/*
 * Builds short, human-readable descriptions of Postgres model elements. content sends five element
 * kinds to private formatters and passes every other kind to the shared Postgres/Greenplum base.
 * The collect*Attributes and getTypeCategory overrides take the base result and append
 * Postgres-specific details. Stored key=value option lists are rewritten by asSummary, and each
 * formatter joins its pieces with ", ".
 */
package com.intellij.database.dialects.postgres.model

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumDescriptionService
import com.intellij.database.model.DataType
import com.intellij.database.model.DescriptionService
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.PgDataTypeSubCategory
import com.intellij.database.model.properties.PgRoutineConcurrencyKind

class PgDescriptionService : PgGPlumDescriptionService<PgRoutine, PgDefType, PgTrigger, PgRole, PgAggregate>() {

  /**
   * The is-checks are tried in order, and any element not matched here falls through to the base
   * implementation.
   */
  override fun content(e: BasicElement, context: DescriptionService.Context) = when(e) {
    is PgCollation         -> describePgCollation(e)
    is PgForeignDataWrapper-> describePgForeignDataWrapper(e)
    is PgForeignServer     -> describePgForeignServer(e)
    is PgUserMapping       -> describePgUserMapping(e)
    is PgAccessMethod      -> describePgAccessMethod(e)
    else                   -> super.content(e, context)
  }

  override fun collectRoutineAttributes(routine: PgRoutine): List<String> {
    // listOfNotNull drops each entry whose takeIf failed, so only set properties appear, and
    // UNSAFE concurrency is omitted. For example, a window routine with rows defined and UNSAFE
    // concurrency adds just "window" and "rows ...".
    val attrs = listOfNotNull(
      routine.concurrencyKind
             .takeIf { it !== PgRoutineConcurrencyKind.UNSAFE }
             ?.let { "parallel ${it.modifier}" },
      "window".takeIf { routine.isWindow },
      "rows ${routine.rowsAsString()}".takeIf { routine.isRowsDefined() })
    return super.collectRoutineAttributes(routine) + attrs
  }

  override fun getTypeCategory(dt: PgDefType): String {
    val category = super.getTypeCategory(dt)
    val sc = dt.subCategory
    return when {
      // The sub-category is appended only when it is not NONE and its name differs from the base
      // category, so category A with sub-category B gives "A (B)", and B equal to A gives "A".
      sc === PgDataTypeSubCategory.NONE || sc.human_readable_name() == category -> category
      else -> "$category (${sc.human_readable_name()})"
    }
  }

  private fun describePgCollation(collation: PgCollation): String {
    return "lc_collate: ${collation.collate}, lc_ctype: ${collation.cType}"
  }

  override fun collectRoleAttributes(role: PgRole): List<String> {
    // Each flag string is added only when the matching role property is true.
    val attrs = listOfNotNull(
      " replication".takeIf { role.isReplication },
      " bypassrls".takeIf { role.isBypassRls })
    return super.collectRoleAttributes(role) + attrs
  }
  
  private fun describePgForeignDataWrapper(wrapper: PgForeignDataWrapper): String {
    val options = mutableListOf<String>()
    // Validator and handler, when present, come before the converted options, which keep their
    // stored order.
    if (wrapper.validator != null) options += "validator: ${wrapper.validator}"
    if (wrapper.handler != null) options += "handler: ${wrapper.handler}"
    options += wrapper.options.asSummary()

    // trim removes the trailing space when there are no options, leaving "foreign data wrapper".
    return "foreign data wrapper ${options.joinToString(", ")}".trim()
  }

  private fun describePgForeignServer(server: PgForeignServer): String {
    val options = mutableListOf<String>()
    // Type and version are added only when non-null, ahead of the options.
    if (server.type != null) options += "type: ${server.type}"
    if (server.version != null) options += "version: ${server.version}"
    options += server.options.asSummary()

    return "foreign server ${options.joinToString(", ")}".trim()
  }

  private fun describePgAccessMethod(am: PgAccessMethod): String {
    // The type is always listed, while a null handler becomes a null entry that filterNotNull
    // removes, giving just "type: X".
    val options = listOf("type: ${am.type.modifier}",
      "handler: ${am.handler}".takeIf { am.handler != null })
    return options.filterNotNull().joinToString(", ")
  }

  private fun describePgUserMapping(mapping: PgUserMapping): String {
    // A null user is shown as "public", so the list always has at least one entry.
    val options = listOf("user: ${mapping.user ?: "public"}") + mapping.options.asSummary()
    return "user mapping ${options.joinToString(", ")}".trim()
  }

  override fun collectAggregateAttributes(aggregate: PgAggregate): List<String> {
    // Each entry appears only when it differs from its default: null, 0L, DataType.UNKNOWN, false,
    // or UNSAFE concurrency.
    val attrs = listOfNotNull(
      "final extra arguments".takeIf { aggregate.isFinalExtra() },
      "combine function: ${aggregate.getCombine()}".takeIf { aggregate.getCombine() != null },
      "serialization function: ${aggregate.getSerialization()}".takeIf { aggregate.getSerialization() != null },
      "deserialization function: ${aggregate.getDeserialization()}".takeIf { aggregate.getDeserialization() != null },
      "state size: ${aggregate.getStateSize()}".takeIf { aggregate.getStateSize() != 0L },
      "inverse transition: ${aggregate.getInverseTransition()}".takeIf { aggregate.getInverseTransition() != null },
      "moving transition: ${aggregate.getMovingTransition()}".takeIf { aggregate.getMovingTransition() != null },
      "moving state type: ${aggregate.getMovingStateType()}".takeIf { aggregate.getMovingStateType() != DataType.UNKNOWN },
      "moving state size: ${aggregate.getMovingStateSize()}".takeIf { aggregate.getMovingStateSize() != 0L },
      "moving final function: ${aggregate.getMovingFinal()}".takeIf { aggregate.getMovingFinal() != null },
      "moving final extra arguments".takeIf { aggregate.isMovingFinalExtra() },
      "moving initial value: ${aggregate.getMovingInitialValue()}".takeIf { aggregate.getMovingInitialValue() != null },
      "concurrency kind: ${aggregate.getConcurrencyKind().modifier}".takeIf { aggregate.getConcurrencyKind() != PgRoutineConcurrencyKind.UNSAFE },
    )

    // The base attributes come first and the Postgres-specific ones follow.
    return super.collectAggregateAttributes(aggregate) + attrs
  }

  // Renders "key=value" options as "key 'value'"
  private fun List<String>.asSummary(): List<String> = this.map { it.split("=", limit = 2)}.map {"${it.first()} '${it.last()}'"}
}
