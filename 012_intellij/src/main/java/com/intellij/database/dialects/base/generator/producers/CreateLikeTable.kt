package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicCheck
import com.intellij.database.model.basic.BasicForeignKey
import com.intellij.database.model.basic.BasicKey
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.script.generator.ScriptLocus

/**
 * Creates a table-like object: a header, its columns and constraints in parentheses, a footer; then, as statements
 * of their own, the comments of what it wrote inside and what else it holds.
 */
open class CreateLikeTable<T : BasicLikeTable>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  /**
   * What was written inside the statement, in order: a non-empty list means the next item needs a
   * comma, and their comments follow the statement.
   */
  private val myInline = ArrayList<Operation>()

  /**
   * Whether the children that are not written inside the statement (indices, triggers) are created too.
   */
  open fun shouldProduceChildren(): Boolean = true

  override fun produceCreate() {
    // Header, then "(", the indented columns and constraints, ")", then the footer, each on its
    // own line.
    newCoding {
      produceHeader()
      newLine()
      +"("
      indent()
      produceOperations()
      unindent()
      newLine()
      +")"
      newLine()
      produceFooter()
    }
  }

  open fun NewCodingAdapter.produceHeader() {
    +"create" + objectType + fqName()
  }

  open fun NewCodingAdapter.produceFooter() {}

  /**
   * Writes the nested operations that go inside the statement: columns by position, then keys, foreign keys and
   * checks.
   */
  open fun NewCodingAdapter.produceOperations() {
    // Sorted by kind, then by column position: columns at positions 2 and 1 with a primary key
    // give column 1, column 2, key. Other elements all sort as position 0, and the stable sort
    // keeps their order within a kind.
    val inline = nestedOperations
      .filter { !it.provided && !it.produced && isInline(it) && (it.element !is BasicLikeColumn || shouldProduceInColumnList(it)) }
      .sortedWith(compareBy({ inlineOrder(it) }, { (it.element as? BasicLikeColumn)?.position ?: 0 }))
    for (op in inline) produceChild(op)
  }

  /**
   * Whether the column's operation is written in the column list (a DBMS may write some columns elsewhere).
   */
  open fun shouldProduceInColumnList(columnOperation: Operation): Boolean = true

  /**
   * Writes the nested operation inside the statement, after a comma when something was written before.
   */
  fun NewCodingAdapter.produceChild(op: Operation) {
    // An operation written already (e.g. inside a column's definition) is skipped, and adds no
    // comma.
    if (op.produced) return
    // The comma stays on the previous item's line, right after it; then a new line starts this
    // item.
    if (myInline.isNotEmpty()) {
      noNewLine()
      noSpace()
      appendSimple(",")
    }
    newLine()
    // Recorded and marked before producing, so nothing produced inside writes it again.
    myInline.add(op)
    op.produced = true
    // The locus is restored even when the producer throws.
    val saved = context.locus
    context.locus = ScriptLocus.IN_TABLE
    try {
      op.producer.produce()
    }
    finally {
      context.locus = saved
    }
  }

  protected open fun isInline(op: Operation): Boolean {
    // An operation with no element is never written inside the statement; a child is only when it
    // belongs to this table and the helper allows it there.
    val child = op.element ?: return false
    return child.parent === element && context.helper.canGenerateHere(context, ScriptLocus.IN_TABLE, child)
  }

  /**
   * Columns, the primary key, other keys, foreign keys, checks, then anything else.
   */
  private fun inlineOrder(op: Operation): Int = when (val e = op.element) {
    is BasicLikeColumn -> 0
    is BasicKey -> if (e.isPrimary) 1 else 2
    is BasicForeignKey -> 3
    is BasicCheck -> 4
    else -> 5
  }

  /**
   * The comments of what was written inside the statement, then the statements of the rest.
   */
  override fun produceAfter() {
    // The comments of inline elements cannot go inside the statement, so each becomes a statement
    // after it.
    for (op in myInline) (op.producer as? CreateProducer<*>)?.produceCommentIfSupported()
    // The nested statements follow only when the table keeps its children.
    if (shouldProduceChildren()) super.produceAfter()
  }

  /**
   * A table of kind TABLE is named "table" in its create statement.
   */
  override fun elementKindNameForCreate(element: T): String? =
    if (element.kind == ObjectKind.TABLE) "table" else super.elementKindNameForCreate(element)
}
