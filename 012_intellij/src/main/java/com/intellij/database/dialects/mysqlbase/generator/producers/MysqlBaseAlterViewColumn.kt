/*
 * Declares rename and comment changes of a MysqlBaseViewColumn unsupported and inherits everything
 * else from AlterViewColumn.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseViewColumn
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterViewColumn(context: ScriptingContext,
                               elements: ElementAlteration<MysqlBaseViewColumn>
) : AlterViewColumn<MysqlBaseViewColumn>(context, elements) {
  /**
   * Both capabilities return UNSUPPORTED, so this producer itself emits no statement for such
   * changes.
   */
  override fun canRename() = UNSUPPORTED

  override fun canAlterComment() = UNSUPPORTED
}
