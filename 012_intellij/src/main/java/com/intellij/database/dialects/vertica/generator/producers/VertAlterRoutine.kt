/*
 * Scripts changes to a Vertica routine. register chooses how a rename is carried out: routines
 * whose type is FUNCTION keep the base registration, any other type is dropped and recreated.
 * Definition changes reuse produceCreateOrReplace(false), and comment changes use
 * routineCommentStatement when the target routine allows comments.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.vertica.model.VertRoutine
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.properties.VerticaRoutineType

class VertAlterRoutine(context: ScriptingContext, elements: ElementAlteration<out VertRoutine>) : AlterRoutine<VertRoutine>(context, elements) {
  override fun register(generator: BaseAlterGenerator, root: Operation): Operation? {
    // When the alteration includes any rename and routineType is not FUNCTION, the whole
    // alteration is registered as drop-then-create instead of the base path.
    if (isAnyRename.v && element.routineType != VerticaRoutineType.FUNCTION) {
      return registerDropCreate(generator, root)
    }
    return super.register(generator, root)
  }

  override fun produceRename() {
    // The routine kind from rType() follows alter, then the qualified old name, then the fragment
    // from the closure class built with this producer, and finally the bare new name.
    newCoding {
      +"alter" + element.rType() + fqFromName() - VertAlterRoutineProduceRenameClosure1x1(this@VertAlterRoutine) + "rename to" + name(toNameScr())
    }
  }

  /**
   * A definition change is scripted as a create-or-replace of the routine rather than a separate
   * alter statement.
   */
  override fun produceAlterDefinition() = produceCreateOrReplace(false)
  /**
   * Decided per routine from the target state: to.canComment() picks SUPPORTED or UNSUPPORTED.
   */
  override fun canAlterComment() = if (to.canComment()) SUPPORTED else UNSUPPORTED
  override fun produceAlterComment() {
    routineCommentStatement(to, to.comment)
  }
}
