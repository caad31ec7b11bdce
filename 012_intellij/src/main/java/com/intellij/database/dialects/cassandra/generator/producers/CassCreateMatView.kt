/*
 * Generates the CQL statement that creates a materialized view for a CassMatView, building on the
 * generic view producer. Registration first attaches certain children to the view's own operation.
 * Production then splits the nested operations in two. Column operations form the select list. All
 * the others are rendered inside a table locus, just before the footer.
 */
package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScenarioOperations
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.processOperations
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.cassandra.model.CassMatView
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptLocus

class CassCreateMatView(context: ScriptingContext, element: CassMatView) : CreateView<CassMatView>(context, element) {
  /**
   * Returns the operation built by the parent, so callers receive the same node that the children
   * were attached to.
   */
  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val register = super.register(generator, root)
    // key children are marked as provided under the view operation
    element.children.filter(CassCreateMatViewRegisterClosure1x1).forEach { child -> generator.prepareElement(child, register, true)?.provided = true }
    return register
  }

  /**
   * Left empty, so no comment statement is emitted for the view, whatever the arguments.
   */
  override fun produceComment(exists: Boolean, comment: String?) {
  }

  override fun produceCreate() {
    newCoding {
      +"create materialized view" + ifNotExists() + fqName()
      indenting {
        +"as select"
        // Column names are joined in the order of the nested operations; columns a and b give "a,
        // b", and with no column operations the line is empty.
        val nestedOps = nestedOperations
          .filter { op -> ScenarioOperations.element(op)?.kind == ObjectKind.COLUMN }
          .map { op -> ScenarioOperations.element(op)?.name }
          .joinToString(", ")
        +nestedOps
        newLine()
        +"from" + element.baseTableName
        // The where line appears only when the view has a where clause.
        element.whereClause?.let {
          newLine()
          +"where" + it
        }
        newLine()
        coding(ScriptLocus.IN_TABLE) {
          // Every nested operation that is not a column is processed here, as a set, inside the
          // table locus.
          processOperations(context, nestedOperations.filter { op -> ScenarioOperations.element(op)?.kind != ObjectKind.COLUMN }.toSet(), CassCreateMatViewProduceCreateClosure1x1x3x1)
        }
        newLine()
        // The footer takes the key found under the name "primary key" in the view's keys.
        produceLikeTableFooter(element, element.keys["primary key"])
      }
    }
  }
}
