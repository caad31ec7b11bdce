/*
 * Scripts one ALTER EVENT statement that can change the definer, the name, the comment and the
 * body, comparing the source event with its target.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.equalOrMissing
import com.intellij.database.dialects.mysqlbase.generator.checkAlterDefiner
import com.intellij.database.dialects.mysqlbase.generator.definer
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseEvent
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterEvent(context: ScriptingContext, elements: ElementAlteration<out MysqlBaseEvent>) : AlterProducer<MysqlBaseEvent>(context, elements) {
  private val isAlterDefinition = Flag(checkAlterDefinition())
  private val isAlterDefiner = Flag(checkAlterDefiner(element.definer, to.definer))

  /**
   * Folds both extra flags in after the base flags, so any caller folding over flags also sees
   * definition and definer changes.
   */
  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(acc(super.foldFlags(f, acc), isAlterDefinition), isAlterDefiner)

  override fun produceAlter() {
    newCoding {
      +"alter"
      // definer() would return null under IGNORE_DEFINER, but in that case isAlterDefiner is
      // already false.
      if (isAlterDefiner.v) +definer(to.definer)
      + "event" + fqFromName()
      if (isAnyRename.v) +"rename to" + name(toNameScr()) + EOLN
      if (isAlterComment.v) +"comment" + to.comment.orEmpty().sqlString + EOLN
      // A definer change also writes the DO clause with the target body, so the clause appears
      // whenever either flag is set.
      if (isAlterDefinition.v || isAlterDefiner.v)
        +"do" + { source(to.sourceText?.content) } + EOLN
    }
  }

  private fun checkAlterDefinition() = !equalOrMissing(element.sourceText, to.sourceText)
}
