package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.basic.BasicTableOrViewColumn
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptLocus

open class CreateTable<T : BasicTable>(context: ScriptingContext, element: T) : CreateLikeTable<T>(context, element) {
  /**
   * A definition-only script leaves out what is not written inside the table's statement.
   */
  override fun shouldProduceChildren(): Boolean = task.category != ScriptCategory.CREATE_DEFINITION

  /**
   * Columns are always registered, since the statement needs them; other children only when
   * children are produced or they go inside the statement.
   */
  override fun registerChildren(generator: BaseCreateGenerator, op: Operation) {
    for (child in element.children) {
      if (child is BasicTableOrViewColumn) registerColumn(generator, child, op)
      else if (shouldProduceChildren() || context.helper.canGenerateHere(context, ScriptLocus.IN_TABLE, child)) generator.prepareElement(child, op)
    }
  }

  /**
   * A DBMS may register a column otherwise; the result may be null.
   */
  open fun registerColumn(generator: BaseCreateGenerator, column: BasicTableOrViewColumn, root: Operation): Operation? =
    generator.prepareElement(column, root)

  /**
   * "create", or "create or replace" where the options ask for it and the DBMS can.
   */
  open fun makeCreateOrReplace(): String = createOrReplace(element.kind)

  /**
   * The words before the table's columns.
   */
  fun header(): String? = listOfNotNull(makeCreateOrReplace(), objectType, ifNotExists(element.kind), fqName()).joinToString(" ")

  /**
   * The header joins its non-null parts with spaces: e.g. "create", "table", the if-not-exists
   * words when given, then the qualified name.
   */
  override fun ScriptingContext.NewCodingAdapter.produceHeader() {
    +header()
  }
}
