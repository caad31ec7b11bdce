package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.cassandra.model.CassRole

class CassDropRole(context: ScriptingContext, element: CassRole) : DropProducer<CassRole>(context, element) {
  /**
   * Roles do not belong to a keyspace, so the bare name is used rather than fqName.
   */
  override fun produceDrop() = newCoding {
    +"drop role" + ifExists() + name(nameScr())
  }
}
