/*
 * Alter producer for a routine argument: it reports renaming as supported and comment changes as
 * unsupported, and inherits all other behaviour from AlterProducer.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseArgument
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterArgument(context: ScriptingContext, elements: ElementAlteration<out MysqlBaseArgument>) : AlterProducer<MysqlBaseArgument>(context, elements) {
  override fun canRename() = SUPPORTED
  override fun canAlterComment() = UNSUPPORTED
}
