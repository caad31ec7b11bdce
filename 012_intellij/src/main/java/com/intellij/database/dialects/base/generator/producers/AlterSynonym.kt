/*
 * Registers a synonym alteration in one of three ways: nothing when there is no change, a drop and
 * re-create when requireRecreate holds, and an in-place alter otherwise.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicSynonym

open class AlterSynonym<out S : BasicSynonym>(context: ScriptingContext, elements: ElementAlteration<S>) : AlterProducer<S>(context, elements) {
  protected open fun hasRename(): Boolean = false

  /**
   * Comment changes never force re-creation. A rename forces it only when hasRename() is false, as
   * it is in this class. Any other set flag forces it.
   */
  protected open fun requireRecreate(): Boolean = foldFlags(false) { v, f ->
    v || when (f) {
      isAlterComment -> false
      isAnyRename -> !hasRename() && f.v
      else -> f.v
    }
  }

  override fun register(generator: BaseAlterGenerator, root: Operation) = when {
    isEmpty() -> null
    requireRecreate() -> registerDropCreate(generator, root)
    else -> registerThis(generator, root)
  }
}
