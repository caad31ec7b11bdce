/*
 * Writes a PostgreSQL/Greenplum create operator statement and supplies the operator's signature as
 * its definition for owner-aware handling. produceCreate collects the procedure, leftarg and
 * rightarg properties, skipping a missing routine and any side typed DataType.UNKNOWN. It joins
 * them inside parentheses after the operator name.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseOperator
import com.intellij.database.model.DataType

class PgGPlumBaseCreateOperator(context: ScriptingContext, element: PgGPlumBaseOperator) : CreateProducer<PgGPlumBaseOperator>(context, element), PgBaseOwnerAwareProducer {
  override val objectType: String get() = "operator"

  /**
   * The receiver's element is star-typed, so it is cast back before signature renders it.
   */
  override fun ElementProducer<*>.definition(): String = signature(element as PgGPlumBaseOperator)

  override fun produceCreate() {
    val op = element
    val props = ArrayList<String>(4)

    if (op.callRoutineName != null) {
      props.add("procedure = ${context.naming.nameToScript(op.callRoutineName!!, false)}")
    }

    // A unary operator has one UNKNOWN side. For example, routine f with only a left type yields
    // "procedure = f, leftarg = <left spec>".
    if (op.leftType != DataType.UNKNOWN) {
      props.add("leftarg = ${op.leftType.specification}")
    }
    if (op.rightType != DataType.UNKNOWN) {
      props.add("rightarg = ${op.rightType.specification}")
    }

    // If nothing was collected, the statement ends with empty parentheses.
    val specification = props.joinToString(", ")
    newCoding {
      +"create operator" + currentScopeName(op) + "($specification)"
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentOperatorStatement(element, comment)
}
