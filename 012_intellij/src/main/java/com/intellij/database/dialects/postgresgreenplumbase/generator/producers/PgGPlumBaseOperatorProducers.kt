/*
 * Provides helpers that render operators as name(leftType, rightType). They are used both for
 * comment statements and for plain signature strings.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.postgresbase.model.PgBaseOperator
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseOperator
import com.intellij.database.model.DataType

/**
 * A null comment becomes an empty string before getSqlString() turns it into an SQL literal.
 */
fun ElementProducer<*>.commentOperatorStatement(element: PgBaseOperator, comment: String?) {
  newCoding {
    +"comment on operator" + currentScopeName(element) - "("
    -opType(element.leftType)
    +","
    +opType(element.rightType)
    -")" + "is" + (comment ?: "").getSqlString()
  }
}

/**
 * An UNKNOWN operand type prints as "none", which is how PostgreSQL writes the missing side of a
 * prefix operator. For example, an unknown left type gives "(none, …)".
 */
private fun ElementProducer<*>.opType(type: DataType): String = if (type != DataType.UNKNOWN) script(type) else "none"

/**
 * Produces op(L, R) with a comma and a space between the operand types. For example, an unknown
 * left type gives "op(none, R)".
 */
internal fun ElementProducer<*>.signature(element: PgGPlumBaseOperator): String {
  val buffer = StringBuilder()
  buffer.append(currentScopeName(element)).append('(')
  buffer.append(opType(element.leftType)).append(", ").append(opType(element.rightType))
  buffer.append(')')
  return buffer.toString()
}

/**
 * Scopes the operator's own name in the current scope.
 */
internal fun ElementProducer<*>.currentScopeName(op: PgBaseOperator) = op.currentScopeName(op.name)
