package com.intellij.database.dialects.cassandra

import com.intellij.database.dialects.cassandra.model.CassModFunction
import com.intellij.openapi.util.TextRange
import com.intellij.sql.psi.SqlStringLiteralExpression

/**
 * Writes a function's body: the value of the string literal of its AS clause (the range of the literal's text that is
 * its value), as written.
 */
class CassandraObjectBuilderBuildFunctionInlinedForEachChildLambda1(
  private val literal: SqlStringLiteralExpression,
  private val range: TextRange,
  private val builder: CassandraObjectBuilder,
  private val obj: CassModFunction,
) : Runnable {
  override fun run() {
    // Only the part of the literal's text inside the range is kept, so quote marks outside the
    // range are not part of the body.
    obj.sourceText = builder.asComposite(range.substring(literal.text))
  }
}
