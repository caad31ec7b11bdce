package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicColumniation
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.basic.BasicTableOrViewColumn
import com.intellij.database.script.generator.ScriptLocus

/**
 * Creates a column: its definition inside its table's statement (with the single-column constraints the DBMS
 * writes there), or by altering the table.
 */
open class CreateLikeColumn<T : BasicLikeColumn>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  override fun produceCreate() {
    // the specification is made at the locus of the column itself (a table body, or a statement of its own)
    val specification = makeColumnSpecification()
    newCoding {
      // Inside the table's statement, the column's own single-column constraints follow its
      // definition.
      if (context.locus == ScriptLocus.IN_TABLE) {
        +quote(element) + specification
        produceInlineConstraints()
      }
      else if (element.likeTable.let { it is BasicSourceAware && it !is BasicTable }) {
        // the columns of a view or routine come with its query
      }
      else {
        // A table's column outside its statement: "alter table <table> add <name>
        // <specification>".
        alterTable(element.likeTable, null) + "add" + quote(element) + specification
      }
    }
  }

  /**
   * Writes, in the column's definition, the keys and foreign keys of this column alone that the DBMS writes there.
   */
  private fun produceInlineConstraints() {
    // Without a parent operation (the table's) there are no constraints to pick.
    val table = operation?.parent ?: return
    for (op in table.nestedOperations) {
      val constraint = op.element as? BasicColumniation ?: continue
      // Only an unwritten constraint of the same table over exactly this column: a key over (id)
      // goes inside id's definition, one over (id, name) does not.
      if (op.produced || op.provided || constraint.parent !== element.parent || constraint.colNames != listOf(element.name)) continue
      if (!context.helper.canGenerateHere(context, ScriptLocus.IN_COLUMN, constraint)) continue
      // Marked before producing, so the table's produceChild later skips it.
      op.produced = true
      // The locus is restored even when the producer throws, so what follows is written at the
      // table's locus.
      val saved = context.locus
      context.locus = ScriptLocus.IN_COLUMN
      try {
        op.producer.produce()
      }
      finally {
        context.locus = saved
      }
    }
  }

  /**
   * Everything after the column's name.
   */
  open fun makeColumnSpecification(): String? =
    if ((element as? BasicTableOrViewColumn)?.isComputed == true) makeComputedColumnSpecification() else makeNormalColumnSpecification()

  /**
   * The type, the default and the nullability.
   */
  open fun makeNormalColumnSpecification(): String? {
    var s = generalColumnSpecification()
    // The order is type, default, nullability: e.g. "int default 0 not null".
    if (element.defaultExpression != null) s += " " + makeDefault()
    if (element.isNotNull) s += " not null"
    return s
  }

  /**
   * A column computed from its default expression.
   */
  open fun makeComputedColumnSpecification(): String? = generalColumnSpecification() + " generated always as (" + element.defaultExpression + ")"

  /**
   * The type alone, as this DBMS scripts it.
   */
  open fun generalColumnSpecification(): String = script(element.dataType)

  open fun makeDefault(): String = "default " + element.defaultExpression
}
