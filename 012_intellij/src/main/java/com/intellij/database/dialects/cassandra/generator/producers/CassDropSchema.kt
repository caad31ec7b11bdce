package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropSchema
import com.intellij.database.dialects.cassandra.model.CassSchema

/**
 * Dropping a keyspace drops what it holds.
 */
class CassDropSchema(context: ScriptingContext, element: CassSchema) : DropSchema<CassSchema>(context, element) {
  /**
   * Written as "drop keyspace", the CQL word for a schema, followed by the keyspace name.
   */
  override fun produceDrop() = newCoding {
    +"drop keyspace" + ifExists() + fqName()
  }
}
