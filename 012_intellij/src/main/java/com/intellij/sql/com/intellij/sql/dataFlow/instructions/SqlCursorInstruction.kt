/*
 * Models a data-flow instruction, sourced from an SQL statement, that opens, closes or fetches
 * from a cursor named by an optional reference, and dispatches to the visitor's cursor hook.
 */
package com.intellij.sql.com.intellij.sql.dataFlow.instructions

import com.intellij.sql.dataFlow.instructions.SqlInstructionVisitor
import com.intellij.sql.dataFlow.instructions.SqlInstructionWithSource
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlStatement

interface SqlCursorInstruction : SqlInstructionWithSource<SqlStatement> {
  override fun accept(visitor: SqlInstructionVisitor) {
    visitor.visitCursorInstruction(this)
  }

  val reference: SqlReferenceExpression?
  val op: CursorOperation

  enum class CursorOperation { OPEN, CLOSE, FETCH }
}
