package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.script.generator.ScriptingCapabilities

open class AlterLikeTable<T : BasicLikeTable>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterProducer<T>(context, elements) {
  /**
   * Always SUPPORTED, so a table rename alone never makes canProduce fall back to a drop and
   * create.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * "alter table" with the table's name (its new name: a rename is written first).
   */
  fun NewCodingAdapter.alterTable(): NewCodingAdapter = alterTable(element, toNameScr())

  /**
   * "alter table" with the table's old name.
   */
  fun NewCodingAdapter.alterFromTable(): NewCodingAdapter = alterTable(element, fromNameScr())

  override fun produceRename() {
    newCoding {
      // Names the table by its old name: it only has the new one after this statement runs.
      alterTable(element, fromNameScr()) + "rename to" + name(toNameScr())
    }
  }
}

open class AlterTable<T : com.intellij.database.model.basic.BasicTable>(context: ScriptingContext, elements: ElementAlteration<out T>) :
  AlterLikeTable<T>(context, elements)
