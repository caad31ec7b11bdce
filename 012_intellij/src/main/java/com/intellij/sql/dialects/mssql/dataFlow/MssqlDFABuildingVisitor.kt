/*
 * Builds MSSQL data-flow graphs on top of the generic builder, adding three statement kinds. ALTER
 * PROCEDURE is handled as a routine definition. TRY...CATCH becomes a two-way branch: the try body
 * ends with a jump past the catch code, and the catch block starts at its own label. A raise
 * statement ends its path with a throw. Every method uses `builder` with `!!`, so a builder must
 * be set before visiting.
 */
package com.intellij.sql.dialects.mssql.dataFlow

import com.intellij.psi.util.PsiUtilCore
import com.intellij.sql.dataFlow.DFABuildingVisitor
import com.intellij.sql.dialects.SqlLanguageDialectEx
import com.intellij.sql.dialects.mssql.MssqlElementTypes
import com.intellij.sql.dialects.mssql.psi.MssqlAlterProcedureStatementImpl
import com.intellij.sql.dialects.mssql.psi.MssqlTryCatchStatement
import com.intellij.sql.psi.SqlAlterStatement
import com.intellij.sql.psi.SqlBlockStatement
import com.intellij.sql.psi.SqlElement
import com.intellij.sql.psi.SqlRaiseStatement

class MssqlDFABuildingVisitor(dialect: SqlLanguageDialectEx) : DFABuildingVisitor(dialect) {
  override fun visitSqlAlterStatement(o: SqlAlterStatement) {
    // Treating ALTER PROCEDURE as a routine definition gives its body a flow graph. Other ALTER
    // statements go to the base handling.
    if (o is MssqlAlterProcedureStatementImpl) visitSqlRoutineDefinition(o)
    else super.visitSqlAlterStatement(o)
  }

  override fun visitSqlBlockStatement(o: SqlBlockStatement) {
    if (o is MssqlTryCatchStatement) {
      builder!!.mark(o)

      val tryStart = builder!!.newLabel("TRY BLOCK")
      val catchStart = builder!!.newLabel("CATCH BLOCK")
      val tryEnd = builder!!.newLabel("TRY END")

      // either the try body runs or control ends up in the catch block
      builder!!.genNondeterministicJump(listOf(tryStart, catchStart))

      builder!!.bindLabelToNext(tryStart)
      builder!!.enterBlock(o)
      for (element in o.blockElements) {
        // The catch clause is skipped here because it is visited after catchStart is bound.
        // Visiting it here would put catch code on the try path.
        if (PsiUtilCore.getElementType(element) == MssqlElementTypes.Misc.MSSQL_CATCH_CLAUSE) continue

        if (element is SqlElement) {
          element.accept(this)
        }
      }
      // Without this jump the try path would fall through into the catch code.
      builder!!.genJump(tryEnd)
      builder!!.exitBlock(o)

      builder!!.bindLabelToNext(catchStart)
      // If there is no catch block, catchStart and tryEnd are bound to the same next instruction.
      o.catchBlock?.accept(this)
      builder!!.bindLabelToNext(tryEnd)
    }
    else super.visitSqlBlockStatement(o)
  }

  override fun visitSqlRaiseStatement(o: SqlRaiseStatement) {
    builder!!.mark(o)
    // The throw ends this path instead of letting flow continue to the next statement.
    builder!!.genThrow(o)
  }

}
