/*
 * Postgres routine alteration producer with owner-aware handling mixed in, adding two comparisons
 * on top of the Postgres/Greenplum base decisions.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgres.model.PgRoutine
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareAlterProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterRoutine
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.properties.PgRoutineConcurrencyKind

class PgAlterRoutine(context: ScriptingContext, elements: ElementAlteration<out PgRoutine>)
  : PgGPlumBaseAlterRoutine<PgRoutine>(context, elements), PgBaseOwnerAwareAlterProducer {

  /**
   * A changed window flag forces recreation, with false passed as the default for the comparison;
   * otherwise the base check decides.
   */
  override fun checkRecreate() = !eqDef(element.isWindow, to.isWindow, false) || super.checkRecreate()

  /**
   * A changed concurrency kind, compared with UNSAFE as the default, requires altering the
   * definition; otherwise the base check applies.
   */
  override fun checkAlterDefinition() = !eqDef(element.concurrencyKind, to.concurrencyKind, PgRoutineConcurrencyKind.UNSAFE)
                                        || super.checkAlterDefinition()
}
