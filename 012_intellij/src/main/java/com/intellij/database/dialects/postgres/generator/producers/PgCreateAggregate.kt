/*
 * Builds the PostgreSQL CREATE AGGREGATE script by taking the attribute producers inherited from
 * the shared Postgres/Greenplum aggregate generator and adding the PostgreSQL-only options: state
 * size, final-function extra, combine and serialization functions, parallel safety and the
 * moving-aggregate clause set. Each added producer writes its clause only when the aggregate holds
 * a non-default value, and the whole list is re-sorted so inherited and added clauses interleave
 * by their AggregateAttrOrder position. Owner handling comes from PgBaseOwnerAwareProducer.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgres.model.PgAggregate
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.AttrProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateAggregate
import com.intellij.database.model.DataType
import com.intellij.database.model.properties.PgRoutineConcurrencyKind

internal class PgCreateAggregate(context: ScriptingContext, element: PgAggregate) :
  PgGPlumBaseCreateAggregate<PgAggregate>(context, element), PgBaseOwnerAwareProducer {

  /**
   * Super's producers and the new ones are merged, then sortedArray orders them by AttrProducer's
   * own comparison, which is fed the enum ordinal. Adding a producer with an ordinal from another
   * position would move its clause accordingly. A zero function id means no such function, so its
   * clause is skipped. UNSAFE parallelism is left out as the unstated case. Every moving-aggregate
   * option (ms*, minv*, mfinal*) additionally requires isNormal. For example, a normal aggregate
   * with movingStateSize 64 gets "msspace = 64", while a non-normal one gets nothing.
   */
  override val aggregateAttributes: Array<AttrProducer<PgAggregate>> = (super.aggregateAttributes + arrayOf(
    AttrProducer(AggregateAttrOrder.SSPACE.ordinal) { a -> if (a.stateSize != 0L) +"sspace = ${a.stateSize}" },
    AttrProducer(AggregateAttrOrder.FINALFUNC_EXTRA.ordinal) { a -> if (a.isFinalExtra) +"finalfunc_extra" },
    AttrProducer(AggregateAttrOrder.COMBINEFUNC.ordinal) { a -> if (a.combineId != 0L) +"combinefunc = ${getName(a.combineId, a.combine)}" },
    AttrProducer(AggregateAttrOrder.SERIALFUNC.ordinal) { a -> if (a.serializationId != 0L) +"serialfunc = ${getName(a.serializationId, a.serialization)}" },
    AttrProducer(AggregateAttrOrder.DESERIALFUNC.ordinal) { a -> if (a.deserializationId != 0L) +"deserialfunc = ${getName(a.deserializationId, a.deserialization)}" },
    AttrProducer(AggregateAttrOrder.PARALLEL.ordinal) { a -> if (a.concurrencyKind != PgRoutineConcurrencyKind.UNSAFE) +"parallel = ${a.concurrencyKind.modifier}" },
    AttrProducer(AggregateAttrOrder.MSFUNC.ordinal) { a -> if (a.isNormal && a.movingTransitionId != 0L) +"msfunc = ${getName(a.movingTransitionId, a.movingTransition)}" },
    AttrProducer(AggregateAttrOrder.MINVFUNC.ordinal) { a -> if (a.isNormal && a.inverseTransitionId != 0L) +"minvfunc = ${getName(a.inverseTransitionId, a.inverseTransition)}" },
    AttrProducer(AggregateAttrOrder.MSTYPE.ordinal) { a -> if (a.isNormal && a.movingStateType != DataType.UNKNOWN) +"mstype = ${script(a.movingStateType)}" },
    AttrProducer(AggregateAttrOrder.MSSPACE.ordinal) { a -> if (a.isNormal && a.movingStateSize != 0L) +"msspace = ${a.movingStateSize}" },
    AttrProducer(AggregateAttrOrder.MFINALFUNC.ordinal) { a -> if (a.isNormal && a.movingFinalId != 0L) +"mfinalfunc = ${getName(a.movingFinalId, a.movingFinal)}" },
    AttrProducer(AggregateAttrOrder.MFINALFUNC_EXTRA.ordinal) { a -> if (a.isNormal && a.isMovingFinalExtra) +"mfinalfunc_extra" },
    AttrProducer(AggregateAttrOrder.MINITCOND.ordinal) { a -> if (a.isNormal && a.movingInitialValue != null) +"minitcond = '${a.movingInitialValue}'" }
  )).sortedArray()
}
