package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.cassandra.model.CassDefType

class CassDropDefType(context: ScriptingContext, element: CassDefType) : DropProducer<CassDefType>(context, element) {
  /**
   * The keyspace-qualified name ties the drop to the type's own keyspace.
   */
  override fun produceDrop() = newCoding {
    +"drop type" + ifExists() + fqName()
  }
}
