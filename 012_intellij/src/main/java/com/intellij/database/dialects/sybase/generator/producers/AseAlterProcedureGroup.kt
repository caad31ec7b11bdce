package com.intellij.database.dialects.sybase.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.sybase.generator.spRename
import com.intellij.database.dialects.sybase.model.AseProcedureGroup
import com.intellij.database.model.ElementAlteration

/**
 * Some routines in {@link AseProcedureGroup} may be in separate alterations while other may not.
 * If there are at least one not in altered state - we cannot alter them one by one and have to drop the group and create actual producers instead
 */
class AseAlterProcedureGroup(context: ScriptingContext, elements: ElementAlteration<out AseProcedureGroup>) : AlterProducer<AseProcedureGroup>(context, elements) {
  override fun canAlterComment() = UNSUPPORTED
  /**
   * The children flag joins the fold, so a change limited to member procedures still counts as an
   * alteration of the group.
   */
  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T) = f.let { super.foldFlags(it, acc) }.let { acc(it, isAlterChildren) }

  /**
   * Children are registered under the group's operation so produceAlterChildren can reach them
   * through nestedOperations.
   */
  override fun register(generator: BaseAlterGenerator, root: Operation): Operation? = super.register(generator, root)?.also { registerChildren(generator, it) }

  val isAlterChildren = Flag(checkAlterChildren())

  override fun produceRename() = spRename()

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterChildren.v) produceAlterChildren()
  }

  private fun produceAlterChildren() {
    // a child that can't be altered in place forces dropping the group and creating all children again
    var drop = false
    nestedOperations.forEach { op ->
      when (val p = op.producer) {
        is AseAlterProcedure -> {
          // A changed definition of one grouped procedure cannot be applied by itself, so the
          // whole group is rebuilt.
          if (p.isAlterDefinition.v) drop = true
          if (p.isAnyRename.v) p.produceRename()
          if (p.isAlterComment.v) p.produceAlterComment()
        }
        else -> drop = true
      }
    }

    if (drop) {
      // The drop is scripted under the target name, and then every target child is created again.
      dropProducer(element).apply { tmpName = Pair(to.name, to.isNameScripted && !to.isNameQuoted) }.produce()
      to.children.forEach {
        produceCreate(it)
      }
    }
  }

  /**
   * True when a source child has a non-empty alteration or is not a plain alteration, or a target
   * child is something other than an alteration.
   */
  private fun checkAlterChildren(): Boolean {
    element.children.forEach { child ->
      when (val delta = context.bySource[child]) {
        is ElementAlteration<*> -> if (!context.helper.createAlterProducer(context, delta).isEmpty()) return true
        null -> {} // DO_NOTHING
        else -> return true
      }
    }
    to.children.forEach { child ->
      when (context.byTarget[child]) {
        is ElementAlteration<*> -> {} // DO_NOTHING
        null -> {} // DO_NOTHING
        else -> return true
      }
    }
    return false
  }
}
