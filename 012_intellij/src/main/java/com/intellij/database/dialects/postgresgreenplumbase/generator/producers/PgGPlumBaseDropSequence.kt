/*
 * Produces the statement that drops a sequence, and adds ordering requirements for sequences that
 * have an owning column. The drop operation is first registered through the base class. It is then
 * tied to operations that affect that column.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.BaseDropGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.matches
import com.intellij.database.dialects.base.generator.producers.DropSequence
import com.intellij.database.dialects.base.generator.requires
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence

class PgGPlumBaseDropSequence(context: ScriptingContext, element: PgGPlumBaseSequence) : DropSequence<PgGPlumBaseSequence>(context, element) {
  /**
   * The operation returned by the base class is the one that receives the extra requirements. That
   * same operation is returned to the caller.
   */
  override fun register(generator: BaseDropGenerator, root: Operation): Operation {
    val dropOp = super.register(generator, root)
    // A sequence without a column skips this block, so its requirements stay as the base class
    // left them.
    element.column?.let {
      val c = it
      // The drop now requires operations that make the column nonexistent, and also operations
      // that modify it.
      dropOp.requires(matches(EffectType.Unexistent, c))
      dropOp.requires(matches(EffectType.Modified, c))
    }
    return dropOp
  }

  override fun produceDrop() {
    newCoding {
      +"drop sequence" + ifExists() + fqName() + restrictCascade()
    }
  }
}
