package com.intellij.database.dialects.clickhouse.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.clickhouse.model.CHouseView
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicView

/**
 * How ClickHouse alters a view or a materialized view.
 */
open class CHouseAlterViewBase<T : BasicView>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterView<T>(context, elements) {
  /**
   * Runs at construction, so the rename flag is already cleared before any produce step reads it.
   */
  init {
    // a query change is produced as drop and create, so no separate rename is needed
    if (isAlterQuery.v) isAnyRename.v = false
  }

  override fun canAlterComment() = UNSUPPORTED

  /**
   * Views are renamed with the same "rename table" statement as tables.
   */
  override fun produceRename() {
    newCoding { unaryPlus("rename table") + fqFromName() + "to" + name(toNameScr()) }
  }

  /**
   * A query change is emitted as drop plus create, with no in-place alter.
   */
  override fun produceAlterQuery() {
    produceDropCreate()
  }

  /**
   * A query change counts only when both queries are present and differ, so a missing query never
   * triggers a drop and create.
   */
  override fun checkQuery() = super.checkQuery() && !equalOrMissingQuery()
}

class CHouseAlterView(context: ScriptingContext, elements: ElementAlteration<out CHouseView>) : CHouseAlterViewBase<CHouseView>(context, elements)
