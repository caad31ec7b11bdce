/*
 * Declares rename and comment changes of a MysqlBaseSchema unsupported, leaving every other schema
 * alteration to the inherited AlterSchema producer.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterSchema(context: ScriptingContext,
                           elements: ElementAlteration<MysqlBaseSchema>) :
  AlterSchema<MysqlBaseSchema>(context, elements) {
  /**
   * Both capabilities return the shared UNSUPPORTED value rather than producing any statement.
   */
  override fun canRename() = UNSUPPORTED
  override fun canAlterComment() = UNSUPPORTED
}
