/*
 * Produces alter scripts for a changed view. When its columns change in ways checkRecreate flags,
 * the view is dropped and recreated instead of altered. That decision is taken once, at
 * construction, and stored as a flag. The flag joins the base flags in foldFlags, and register
 * uses it to choose the drop/create path over the base registration.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.checkRenameImpl
import com.intellij.database.dialects.postgresbase.generator.alterRename
import com.intellij.database.dialects.postgresbase.model.PgBaseView
import com.intellij.database.dialects.postgresbase.model.PgBaseViewColumn
import com.intellij.database.model.ElementAlteration

open class PgBaseAlterView<T : PgBaseView>(context: ScriptingContext,
                                           elements: ElementAlteration<out T>)
  : AlterView<T>(context, elements), PgBaseOwnerAwareAlterProducer {
  private val isRecreate = Flag(checkRecreate())

  override val objectType: String get() = "table"

  /**
   * Appends isRecreate after the base flags, so every fold over this producer's flags also sees
   * it.
   */
  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T) = acc(super.foldFlags(f, acc), isRecreate)

  override fun register(generator: BaseAlterGenerator, root: Operation): Operation? {
    val customRoot = if (isRecreate.v) registerDropCreate(generator, root) else super.register(generator, root)
    // A null root means nothing was registered, so no children are added. Children are registered
    // only for an altered query or a recreate.
    return customRoot?.also {
      if (isAlterQuery.v || isRecreate.v) registerChildren(generator, it)
    }
  }

  override fun produceRename() = alterRename("table")

  override fun produceAlterComment() = commentStatement("view")

  override fun produceAlterQuery() = produceCreateOrReplace(false)

  protected open fun checkRecreate(): Boolean {
    val before = element.columns
    val after = to.columns
    // Fewer columns after the change always forces a recreate.
    if (after.size() < before.size()) return true
    for (b in before) {
      // Each old column is matched to the new column at the same natural position. No match there
      // forces a recreate. For example, old columns (a, b, c) against new (a, b) stop at the size
      // check above.
      val a = after.getByNaturalPosition(b.position.toInt())
      if (a != null) {
        if (checkRecreate(b, a)) return true
      }
      else {
        return true
      }
    }
    return false
  }

  /**
   * A column pair forces a recreate only when the query changed and checkRenameImpl holds for the
   * pair.
   */
  protected open fun checkRecreate(before: PgBaseViewColumn, after: PgBaseViewColumn) = isAlterQuery.v && checkRenameImpl(before, after)
}
