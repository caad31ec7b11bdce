/*
 * Builds HSQL scripts that alter a routine from its old state to its target state `to`.
 * Registration picks between a plain alter and drop-and-create, based on whether any rename is
 * needed and on the target server version. Renames and comments come from shared helpers. A
 * definition change is written as `alter specific routine` followed by the trimmed source body.
 * The check overrides decide when the body or an argument counts as alterable.
 */
package com.intellij.database.dialects.hsql.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.base.generator.producers.trimSource
import com.intellij.database.dialects.base.generator.sqlPsiFacade
import com.intellij.database.dialects.hsql.generator.alterRename
import com.intellij.database.dialects.hsql.model.HsqlRoutine
import com.intellij.database.model.DataType
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicArgument
import com.intellij.database.script.SimpleCompositeText

class HsqlAlterRoutine(context: ScriptingContext, elements: ElementAlteration<out HsqlRoutine>) : AlterRoutine<HsqlRoutine>(context, elements) {

  /**
   * A rename on a server older than ROUTINE_RENAME_VER cannot be altered in place, so the routine
   * is dropped and recreated instead.
   */
  override fun register(generator: BaseAlterGenerator, root: Operation): Operation? =
    if (isAnyRename.v && !task.version.isOrGreater(ROUTINE_RENAME_VER)) registerDropCreate(generator, root) else super.register(generator, root)

  override fun produceRename() = alterRename("routine")
  override fun canRename() = SUPPORTED
  override fun edgeVersions() = listOf(ROUTINE_RENAME_VER)

  override fun produceAlterComment() = commentStatement("routine")

  override fun produceAlterDefinition() {
    val src = to.sourceText?.content
    // The body is null if the target has no source text, no text, or trimSource returns null.
    val body = src?.run { text?.let { trimSource(sqlPsiFacade(), it, HsqlAlterRoutineProduceAlterDefinitionBodyClosure1x1)?.let { SimpleCompositeText(it, kind).content } } }
    newCoding {
      +"alter specific routine" + currentScopeName(element, quote(to.specificName ?: element.specificName, false))
      newLine()
      +{
        // If no body could be built, an error "missing source code" is emitted in place of the
        // statement body.
        if (body != null) appendSimple(body.text, body.kind, body.error)
        else error("missing source code")
      }
    }
  }

  override fun checkAlterDefinition() = checkAlterBody()
  /**
   * The body counts as alterable only when the base check passes and hsqlEqualOrMissingBody is
   * false.
   */
  override fun checkAlterBody() = super.checkAlterBody() && !hsqlEqualOrMissingBody()
  override fun checkAlterArgument(a1: BasicArgument?, a2: BasicArgument?): Boolean {
    // If both arguments are return or result arguments and either data type is UNKNOWN, the pair
    // is rejected without consulting the base comparison.
    if (a1 != null && a2 != null && a1.argumentDirection.isReturnOrResult &&
      a2.argumentDirection.isReturnOrResult && (a1.dataType == DataType.UNKNOWN || a2.dataType == DataType.UNKNOWN)) return false
    return super.checkAlterArgument(a1, a2)
  }
}
