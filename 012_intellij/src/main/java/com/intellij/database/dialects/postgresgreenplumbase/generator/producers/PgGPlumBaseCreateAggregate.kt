/*
 * Generates a PostgreSQL/Greenplum CREATE AGGREGATE script for an aggregate model element.
 * register registers the aggregate first and then prepares each argument under the operation it
 * returns. produceCreate writes a header with the scoped name and argument list, then the sfunc
 * clause. After that it runs every producer in aggregateAttributes inside a comma-separated block.
 * getName resolves referenced functions by id within the aggregate's schema and falls back to
 * their stored text.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.createOrReplace
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.AttrProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseAggregate
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseOperator
import com.intellij.database.model.properties.PgAggregateKind

open class PgGPlumBaseCreateAggregate<T : PgGPlumBaseAggregate>(context: ScriptingContext, element: T) :
  CreateProducer<T>(context, element), PgBaseOwnerAwareProducer {

  override val objectType: String get() = "aggregate"

  /**
   * The definition is the scoped name followed by the aggregate argument list in parentheses.
   */
  override fun ElementProducer<*>.definition(): String =
    currentScopeName(element).plus("(").plus(aggregateArgumentsDefinition(element as PgGPlumBaseAggregate)).plus(")")

  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    // Arguments are prepared after super.register, so they are attached to the aggregate's own
    // operation rather than to root.
    val prepared = super.register(generator, root)
    for (argument in element.arguments) {
      generator.prepareElement(argument, prepared)
    }
    return prepared
  }

  override fun produceCreate() {
    val scopeName = currentScopeName(element)
    val arguments = aggregateArgumentsDefinition(element)
    newCoding {
      withNewLines(true) {
        +createOrReplace(element.kind) + "aggregate" + scopeName - "(" - arguments - ") ("
        + "sfunc = ".plus(getName(element.transitionId, element.transition))
        // Each attribute producer may write its own clause here; producers whose condition fails
        // write nothing.
        separated(',') {
          for (attr in aggregateAttributes) {
            attr.produce(this@newCoding, element)
          }
        }
        +")"
      }
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentAggregateStatement(comment)

  // Resolves the object by id within the aggregate's schema, falling back to the given text
  protected fun getName(id: Long, s: String?): String? {
    val schema = element.schema
    // A found element is used only if it is in the aggregate's schema; otherwise, or when schema
    // or lookup is null, the given text is returned, which may itself be null.
    val found = schema?.database?.findIdentifiedElement(id)?.takeIf { it.schema == schema }
    return found?.let { currentScopeName(it) } ?: s
  }

  protected val PgGPlumBaseAggregate.isNormal: Boolean get() = aggregateKind == PgAggregateKind.NORMAL

  /**
   * The ordinals here are the order values given to each AttrProducer, for example STYPE is 0,
   * FINALFUNC is 2 and SORTOP is 16.
   */
  enum class AggregateAttrOrder {
    STYPE,
    SSPACE,
    FINALFUNC,
    FINALFUNC_EXTRA,
    COMBINEFUNC,
    SERIALFUNC,
    DESERIALFUNC,
    INITCOND,
    PARALLEL,
    MSFUNC,
    MINVFUNC,
    MSTYPE,
    MSSPACE,
    MFINALFUNC,
    MFINALFUNC_EXTRA,
    MINITCOND,
    SORTOP,
    HYPOTHETICAL
  }

  /**
   * A zero finalId or sortOperatorId means the clause is left out. initcond is wrapped in single
   * quotes, sortop is written only for normal aggregates and hypothetical only for the HYPO_SET
   * kind.
   */
  open val aggregateAttributes = arrayOf(

    AttrProducer<T>(AggregateAttrOrder.STYPE.ordinal) { aggregate ->
      + "stype = ".plus(script(aggregate.transitionDataType))
    },

    AttrProducer<T>(AggregateAttrOrder.FINALFUNC.ordinal) { aggregate ->
      if (aggregate.finalId != 0L) {
        + "finalfunc = ".plus(getName(aggregate.finalId, aggregate.final))
      }
    },

    AttrProducer<T>(AggregateAttrOrder.INITCOND.ordinal) { aggregate ->
      if (aggregate.initialValue != null) {
        + "initcond = '".plus(aggregate.initialValue).plus('\'')
      }
    },

    AttrProducer<T>(AggregateAttrOrder.SORTOP.ordinal) { aggregate ->
      if (aggregate.isNormal && aggregate.sortOperatorId != 0L) {
        val schema = aggregate.schema
        // The sort operator is used only if it resolves to an operator in the same schema;
        // otherwise the stored sortOperator text goes inside operator(...).
        val operator = (schema?.database?.findIdentifiedElement(aggregate.sortOperatorId) as? PgGPlumBaseOperator)
          ?.takeIf { it.schema == schema }
        + "sortop = operator(".plus(operator?.let { currentScopeName(it, it.realName) } ?: aggregate.sortOperator).plus(')')
      }
    },

    AttrProducer<T>(AggregateAttrOrder.HYPOTHETICAL.ordinal) { aggregate ->
      if (aggregate.aggregateKind == PgAggregateKind.HYPO_SET) {
        + "hypothetical"
      }
    },

  ).sortedArray()
}
