/*
 * Builds the SQLite ALTER TABLE script for one table change. The constructor decides once whether
 * any column, check, key or foreign-key sub-change cannot be done in place. If so, register
 * schedules creation of the target table, usually under a temporary name, and folds the
 * sub-element operations into the recreation. produceAlter then copies the data, drops the old
 * table and renames the temporary table to the target name. Otherwise the base alter runs.
 */
package com.intellij.database.dialects.sqlite.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure129
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.matches
import com.intellij.database.dialects.base.generator.renamed
import com.intellij.database.dialects.base.generator.requires
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.sqlite.model.SqliteTable
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ElementCreation
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.ScriptingCapabilities

class SqliteAlterTable(
  context: ScriptingContext,
  elements: ElementAlteration<out SqliteTable>
) : AlterTable<SqliteTable>(context, elements) {

  /**
   * Evaluated during construction, so it reads element, to and context as they are when the
   * producer is built.
   */
  private val isRecreate = Flag(shouldRecreate())

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T {
    // Adds isRecreate after the base flags so any fold over the flags also sees it.
    return acc(super<AlterTable>.foldFlags(f, acc), isRecreate)
  }

  override fun register(generator: BaseAlterGenerator, root: Operation): Operation? {
    val op: Operation = super.register(generator, root) ?: return null

    if (isRecreate.v) {
      val rName = recreateName
      // The new table is created through the creator generator; a null recreateName leaves it
      // under its target name.
      context.helper.createProducer(context, to).also {
        it.setTmpName(rName)
      }.register(generator.creator, root)
      // Makes the alter operation depend on an existent-effect match for the old table renamed to
      // the recreated one.
      op.requires(matches(EffectType.Existent, renamed(element, to, rName)))
      // prepare the sub-element operations and detach them from the tree
      forEachSubAlter(fun(it) {
        // Creations have no source element, so they are skipped here.
        if (it.sourceElement == null) return
        val deps = generator.prepareElement(it, op) ?: return
        deps.parent = null
      })
    }

    return op
  }

  private val recreateName: String?
    get() = if (!isAnyRename.v) to.name + "_dg_tmp" else null

  override fun produceAlter() {
    if (isRecreate.v) {
      produceRecreate()
    }
    else {
      super<AlterTable>.produceAlter()
    }
  }

  private fun produceRecreate() {
    // The order matters: data is copied while the old table still exists, and the drop frees the
    // name before the temporary table takes it.
    val tmp = recreateName
    produceDataTransfer(tmp)
    produceDrop()
    if (tmp != null) {
      // The temporary name is scripted here because the rename starts from it rather than from the
      // source name.
      produceRename(context.naming.nameToScript(tmp, true))
    }
  }

  private fun produceDataTransfer(tmp: String?) {
    newCoding(SqliteAlterTableProduceDataTransferClosure(this, tmp))
  }

  override fun produceRename() = produceRename(fromNameScr())

  // renames the table given by its scripted name to the target name
  private fun produceRename(fromScrName: String) {
    newCoding {
      alterTable(element, fromScrName)
      +"rename to" + ScriptingContextNewCodingAdapterClosure129(this, toNameScr())
    }
  }

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  private fun shouldRecreate(): Boolean {
    forEachSubAlter {
      // The return leaves shouldRecreate itself, which is possible only because forEachSubAlter is
      // inline.
      if (canCauseRecreate(it) && !isSupported(it)) return true
    }
    return false
  }

  private fun canCauseRecreate(e: ElementDelta<*>): Boolean {
    // Uses the source element first and falls back to the target; if a delta has neither, it
    // cannot cause a recreate.
    val kind = e.sourceElement ?: e.targetElement ?: return false
    return when (kind.kind) {
      ObjectKind.COLUMN -> true
      ObjectKind.CHECK -> true
      ObjectKind.KEY -> true
      ObjectKind.FOREIGN_KEY -> true
      else -> false
    }
  }

  // visits the deltas of the source children and the creations among the target children
  private inline fun forEachSubAlter(a: (ElementDelta<*>) -> Unit) {
    element.children.forEach { child ->
      context.bySource[child]?.let { delta -> a(delta) }
    }
    // On the target side only creations are visited, because a kept child was already reached
    // through its source delta.
    to.children.forEach { child ->
      context.byTarget[child]?.let { delta ->
        if (delta is ElementCreation<*>) a(delta)
      }
    }
  }
}
