/*
 * Writes an Oracle `create [or replace] trigger` statement. The name comes first, then an indented
 * line with the trigger event and the `on` target. Row-level and instead-of triggers add `for each
 * row`, with a `when (...)` clause when a condition exists. The trigger source text follows.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.model.TrigTurn
import com.intellij.database.script.generator.makeTriggerEventString
import com.intellij.openapi.util.text.StringUtil

internal class OraCreateTriggerProduceCreateClosure(private val trigger: OraCreateTrigger) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(adapter: ScriptingContext.NewCodingAdapter) {
    with(adapter) {
      + "create" + trigger.orReplace() + "trigger" + trigger.fqName()
      withNewLines(true) {
        // Builder length and new-line state are saved so they can be restored if the indented
        // block ends up writing nothing.
        val oldLength = builder.length
        val oldOnNewLine = onNewLine
        newLine()
        indent()
        + makeTriggerEventString(trigger.element)
        + "on" + name(with(trigger) { element.likeTable?.currentScopeName() })
        if (trigger.element.turn == TrigTurn.BEFORE_ROW || trigger.element.turn == TrigTurn.AFTER_ROW || trigger.element.turn == TrigTurn.INSTEAD_OF) {
          // A blank or whitespace-only condition becomes null, so no `when` text is produced for
          // it.
          val condition = StringUtil.nullize(trigger.element.condition?.trim())
          + "for each row" + condition?.let { "when ($it)" }
        }
        unindent()
        if (oldLength == builder.length) {
          // nothing was written: keep the previous new-line state
          onNewLine = oldOnNewLine
        }
        +{ source(trigger.element.sourceText?.content) }
      }
    }
  }
}
