package com.intellij.database.dialects.clickhouse.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.base.generator.producers.DropTableColumn
import com.intellij.database.dialects.clickhouse.model.CHouseTable
import com.intellij.database.dialects.clickhouse.model.CHouseTableColumn
import com.intellij.database.script.generator.ScriptLocus

/**
 * A column in its table's statement, or "alter table t add column c type" on its own.
 */
class CHouseCreateTableColumn(context: ScriptingContext, element: CHouseTableColumn) : CreateLikeColumn<CHouseTableColumn>(context, element) {
  override fun canComment() = UNSUPPORTED

  override fun produceCreate() {
    // Inside the table's own statement the base column text is used. Only a standalone column
    // needs the alter table form.
    if (context.locus == ScriptLocus.IN_TABLE) return super.produceCreate()
    newCoding {
      alterTable(element.likeTable, null) + "add column" + quote(element) + makeColumnSpecification()
    }
  }
}

/**
 * The base drop producers are used unchanged for tables and their columns.
 */
class CHouseDropTable(context: ScriptingContext, element: CHouseTable) : DropTable<CHouseTable>(context, element)

class CHouseDropTableColumn(context: ScriptingContext, element: CHouseTableColumn) : DropTableColumn<CHouseTableColumn>(context, element)
