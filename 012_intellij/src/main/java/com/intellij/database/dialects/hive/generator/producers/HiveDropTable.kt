package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.hivebase.model.HiveBaseTable

class HiveDropTable(context: ScriptingContext, element: HiveBaseTable) : DropTable<HiveBaseTable>(context, element) {
  /**
   * The name is fully qualified; "if exists" comes from the shared ifExists helper.
   */
  override fun produceDrop() = newCoding {
    +"drop table" + ifExists() + fqName()
  }
}
