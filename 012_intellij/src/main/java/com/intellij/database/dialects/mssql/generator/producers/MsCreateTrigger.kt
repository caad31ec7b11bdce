/*
 * Generates the SQL Server script that creates a trigger. An encrypted trigger has no readable
 * source, so a stub body is written along with an error note. Otherwise the script is built from
 * the trigger's source text. A disabled trigger then gets a separate disable statement, which
 * names the trigger and its table in the current scope.
 */
package com.intellij.database.dialects.mssql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateTrigger
import com.intellij.database.dialects.base.generator.producers.generateSourceAwareUsingSources
import com.intellij.database.dialects.mssql.generator.msAlterComment
import com.intellij.database.dialects.mssql.model.MsTableOrView
import com.intellij.database.dialects.mssql.model.MsTrigger
import com.intellij.database.model.basic.BasicTrigger

class MsCreateTrigger(context: ScriptingContext, element: MsTrigger) : CreateTrigger<MsTrigger>(context, element) {
  override fun produceCreate() {
    if (element.isEncrypted) {
      generateEncryptedTrigger()
    }
    else {
      generateSourceAwareUsingSources(element)
    }
    if (element.isDisabled) {
      generateDisableTrigger(element)
    }
  }

  private fun generateEncryptedTrigger() {
    newCoding {
      + "create trigger" + fqName()
      withNewLines {
        indenting {
          + "on" + (element.table?.let { it.currentScopeName() } ?: element.tableName)
          + "with encryption"
          + "for" + element.events.joinToString(", ")
        }
        + "as"
        + "select null"
      }

      error("the original source text was encrypted")
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)

  override fun generateDisableTrigger(trigger: BasicTrigger) {
    val triggerName = trigger.currentScopeName()
    // The cast fails with an exception unless likeTable is an MsTableOrView.
    val tableName = (trigger.likeTable as MsTableOrView).currentScopeName()
    newCoding(MsCreateTriggerGenerateDisableTriggerClosure(triggerName, tableName))
  }
}
