/*
 * Adds three Postgres-only routine clauses to the shared Postgres/Greenplum attribute producers:
 * window, parallel safety and a rows estimate. The inherited and new producers are merged into one
 * array and sorted, so clause order comes from that sort rather than from list position.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgres.model.isRowsDefined
import com.intellij.database.dialects.postgres.model.rowsAsString
import com.intellij.database.dialects.postgres.model.PgRoutine
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.AttrProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateRoutine
import com.intellij.database.model.properties.PgRoutineConcurrencyKind

class PgCreateRoutine(context: ScriptingContext, element: PgRoutine) : PgGPlumBaseCreateRoutine<PgRoutine>(context, element), PgBaseOwnerAwareProducer {
  override val routineAttributes = (super.routineAttributes + arrayOf(
    AttrProducer<PgRoutine>(RoutineAttrOrder.LEAKPROOF.ordinal) {
      r -> if (r.isWindow) +"window"
    },
    AttrProducer<PgRoutine>(RoutineAttrOrder.CONCURRENCY_KIND.ordinal) {
      // UNSAFE is the only concurrency kind that writes no parallel clause; any other kind writes
      // parallel followed by its modifier.
      r -> if (r.concurrencyKind != PgRoutineConcurrencyKind.UNSAFE) +"parallel" + r.concurrencyKind.modifier
    },
    AttrProducer<PgRoutine>(RoutineAttrOrder.ROWS.ordinal) {
      // The rows clause is written only when the model reports it defined, with its value taken
      // from rowsAsString.
      r -> if (r.isRowsDefined()) {
        +floatAttributeName(r.rows, "rows") + r.rowsAsString()
      }
    })).sortedArray()
}
