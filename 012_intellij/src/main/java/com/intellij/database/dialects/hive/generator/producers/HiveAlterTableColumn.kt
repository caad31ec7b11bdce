/*
 * Scripts Hive table column changes as alter table ... change statements against the column's
 * table. Each statement lists an old name, a new name and the new data type.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.hivebase.model.HiveBaseTableColumn
import com.intellij.database.model.ElementAlteration

class HiveAlterTableColumn(context: ScriptingContext, elements: ElementAlteration<out HiveBaseTableColumn>) : AlterTableColumn<HiveBaseTableColumn>(context, elements) {

  /**
   * Both names are the target name. A null comment is written as '' so that the comment is
   * cleared.
   */
  override fun produceAlterComment() {
    newCoding {
      alterTable(element.likeTable, null) + "change" + to.quote() + to.quote() + to.dataType.script()
      +"comment" + (to.comment?.hiveSqlString ?: "''")
    }
  }

  /**
   * The old name comes before the new name, followed by the target type, for example change a b
   * int.
   */
  override fun produceRename() {
    newCoding {
      alterTable(element.likeTable, null) + "change" + element.quote() + to.quote() + to.dataType.script()
    }
  }

  override fun produceAlterType() {
    newCoding {
      alterTable(element.likeTable, null) + "change" + to.quote() + to.quote() + to.dataType.script()
    }
  }
}
