/*
 * Marks code inside a routine that its flow graph shows can never run. A procedure creation reuses
 * the routine handling. Unreachable instructions are mapped to their source elements, and nested
 * ones are collapsed to their outermost unreachable ancestor. Each remaining element is reported
 * with unused-symbol style highlighting.
 */
package com.intellij.sql.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.sql.dataFlow.buildFlowGraph
import com.intellij.sql.dataFlow.findUnreachableInstructions
import com.intellij.sql.dataFlow.instructions.SqlInstructionWithSource
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.dialects.SqlLanguageDialectEx
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlRoutineDefinition
import com.intellij.sql.psi.impl.SqlImplUtil

class SqlUnreachableCodeInspectionCreateAnnotationVisitorClosure(
    private val onTheFly: Boolean,
    private val manager: InspectionManager,
    private val dialect: SqlLanguageDialectEx,
    private val result: List<Any?>,
    manager1: InspectionManager,
    dialect1: SqlLanguageDialect,
    problems: Collection<Any?>,
) : com.intellij.sql.inspections.SqlInspectionBase.SqlAnnotationVisitor(manager1, dialect1, problems) {
  override fun visitSqlCreateProcedureStatement(o: SqlCreateProcedureStatement) {
    // Delegating gives procedure creation the same reachability analysis as any routine
    // definition.
    visitSqlRoutineDefinition(o)
  }

  override fun visitSqlRoutineDefinition(o: SqlRoutineDefinition) {
    val graph = o.buildFlowGraph()
    val unreachable = graph.findUnreachableInstructions()

    // Only instructions that carry a source yield an element, and the set drops duplicates when
    // several instructions share one source.
    val elementsToInspect = unreachable.asSequence()
      .map { (it as? SqlInstructionWithSource<*>)?.source }
      .filterNotNull()
      .toCollection(mutableSetOf())

    // report the outermost unreachable ancestor within the routine instead of each nested element
    val elements = elementsToInspect.asSequence()
      .map { element ->
        SqlImplUtil.sqlParents(element).takeWhile { it != o }.findLast { it in elementsToInspect } ?: element
      }
      .toCollection(mutableSetOf())

    // For example, if statement S and an expression E inside it are both unreachable, E's parents
    // below the routine include S, so E maps to S. The set then holds S once. An element with no
    // unreachable ancestor maps to itself.
    for (element in elements) {
      addDescriptor(
        myManager.createProblemDescriptor(
          element,
          "Unreachable code",
          true,
          ProblemHighlightType.LIKE_UNUSED_SYMBOL,
          onTheFly,
        )
      )
    }
  }
}
