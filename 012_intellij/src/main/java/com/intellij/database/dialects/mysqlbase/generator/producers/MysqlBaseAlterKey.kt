/*
 * Key alter producer for MySQL and MariaDB that inherits everything from AlterKey, except that it
 * reports comment changes as unsupported.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterKey
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseKey
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterKey(context: ScriptingContext, elements: ElementAlteration<out MysqlBaseKey>) : AlterKey<MysqlBaseKey>(context, elements) {
  override fun canAlterComment() = UNSUPPORTED
}
