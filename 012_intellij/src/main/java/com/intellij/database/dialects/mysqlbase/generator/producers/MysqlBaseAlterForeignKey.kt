/*
 * Foreign-key alter producer for MySQL and MariaDB that keeps all of AlterForeignKey's behaviour,
 * except that comment changes are reported as unsupported and so are not scripted as an alter.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterForeignKey
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseForeignKey
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterForeignKey(context: ScriptingContext, elements: ElementAlteration<out MysqlBaseForeignKey>) : AlterForeignKey<MysqlBaseForeignKey>(context, elements) {
  override fun canAlterComment() = UNSUPPORTED
}
