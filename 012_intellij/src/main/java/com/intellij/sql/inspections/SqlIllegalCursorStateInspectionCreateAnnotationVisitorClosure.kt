/*
 * Warns about cursor operations in a routine that may run while the cursor is in the wrong state.
 * A procedure creation is handled as a routine definition. The routine body is built into a flow
 * graph and cursor states are computed over it. Each cursor instruction is then checked against
 * the states it may meet, and a conflict adds a warning on the instruction's referenced element
 * through the base visitor's addDescriptor.
 */
package com.intellij.sql.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.openapi.progress.ProgressManager
import com.intellij.sql.com.intellij.sql.dataFlow.instructions.SqlCursorInstruction.CursorOperation
import com.intellij.sql.dataFlow.CursorState
import com.intellij.sql.dataFlow.buildFlowGraph
import com.intellij.sql.dataFlow.computeCursorStates
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.dialects.SqlLanguageDialectEx
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlRoutineDefinition

class SqlIllegalCursorStateInspectionCreateAnnotationVisitorClosure(
    private val onTheFly: Boolean,
    private val manager: InspectionManager,
    private val dialect: SqlLanguageDialectEx,
    private val result: List<Any?>,
    manager1: InspectionManager,
    dialect1: SqlLanguageDialect,
    problems: Collection<Any?>,
) : com.intellij.sql.inspections.SqlInspectionBase.SqlAnnotationVisitor(manager1, dialect1, problems) {
  override fun visitSqlCreateProcedureStatement(o: SqlCreateProcedureStatement) {
    // Delegating sends procedure creation through the same cursor analysis as any other routine
    // definition.
    visitSqlRoutineDefinition(o)
  }

  override fun visitSqlRoutineDefinition(o: SqlRoutineDefinition) {
    val graph = o.buildFlowGraph()
    // The result pairs each cursor instruction with a collection of cursor states, which the
    // checks below test for membership.
    val cursorStates = graph.computeCursorStates()
    cursorStates.forEach { instruction, states ->
      ProgressManager.checkCanceled()
      // An instruction without a reference has no element to attach a problem to, so it is
      // skipped.
      val source = instruction.reference ?: return@forEach
      var description: String? = null
      // One bad state is enough to warn: if OPEN is reached after an OPEN on one path and after a
      // CLOSE on another, its states hold both, and OPEN being present reports "might not have
      // been closed".
      when (instruction.op) {
        CursorOperation.FETCH -> {
          if (CursorState.CLOSE in states) {
            description = "Cursor might not have been open"
          }
        }
        CursorOperation.OPEN -> {
          if (CursorState.OPEN in states) {
            description = "Cursor might not have been closed"
          }
        }
        CursorOperation.CLOSE -> {
          if (CursorState.CLOSE in states) {
            description = "Cursor might not have been open"
          }
        }
      }
      // An instruction gets at most one problem, and the description stays null when its states
      // pass the check.
      if (description != null) {
        addDescriptor(
          myManager.createProblemDescriptor(
            source,
            description,
            true,
            ProblemHighlightType.WARNING,
            onTheFly,
          )
        )
      }
    }
  }
}
