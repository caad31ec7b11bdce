package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.cassandra.model.CassTable

class CassDropTable(context: ScriptingContext, element: CassTable) : DropTable<CassTable>(context, element) {
  /**
   * The keyspace-qualified name ties the drop to the table's own keyspace.
   */
  override fun produceDrop() = newCoding {
    +"drop table" + ifExists() + fqName()
  }
}
