/*
 * Produces create table scripts for the Postgres/Greenplum family on top of CreateTable. Column
 * registration diverts columns that acceptColumn rejects, inherited ones by default, and marks
 * their operations as already provided. The footer adds an inherits clause naming the ancestor
 * tables. The object type word comes from elementKindNameForCreate and is reused for the comment
 * statement, while owner output is taken from PgBaseOwnerAwareProducer.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgres.model.getAncestors
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTableColumn
import com.intellij.database.model.basic.BasicTableOrViewColumn

open class PgGPlumBaseCreateTable<T : PgGPlumBaseTable>(context: ScriptingContext,
                                                        element: T) : CreateTable<T>(context, element), PgBaseOwnerAwareProducer {
  /**
   * The non-null assertion makes a missing kind name fail here.
   */
  override val objectType: String
    get() = elementKindNameForCreate(element)!!

  override fun registerColumn(generator: BaseCreateGenerator, column: BasicTableOrViewColumn, root: Operation): Operation? {
    // columns that are not accepted (e.g. inherited ones) are registered as already provided
    if (column is PgGPlumBaseTableColumn && !acceptColumn(column)) {
      val co = generator.prepareElement(column, root)
      // If prepareElement yields no operation, null is returned and the base registration is not
      // reached.
      if (co != null) return co.apply { provided = true }
      return null
    }
    return super.registerColumn(generator, column, root)
  }

  /**
   * Subclasses can override this to change which columns count as the table's own.
   */
  protected open fun acceptColumn(column: PgGPlumBaseTableColumn): Boolean {
    return !column.isInherited
  }

  override fun NewCodingAdapter.produceFooter() {
    // Tables without ancestors get no footer at all.
    if (element.getAncestorIds().isNotEmpty()) produceAncestors()
  }

  /**
   * With ancestors a and b, this writes inherits (a, b), each named relative to the current scope,
   * followed by a line break.
   */
  protected fun NewCodingAdapter.produceAncestors() {
    +"inherits (" - element.getAncestors().joined(", ") { +it.currentScopeName() } - ")"
    newLine()
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(objectType, comment)

  @Suppress("RedundantOverride")
  override fun produceOwner() = super<PgBaseOwnerAwareProducer>.produceOwner()
}
