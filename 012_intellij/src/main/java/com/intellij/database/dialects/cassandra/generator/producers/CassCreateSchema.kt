package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.cassandra.model.CassSchema
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * "create keyspace name with replication = ... and durable_writes = ..."; a keyspace has no comment.
 */
class CassCreateSchema(context: ScriptingContext, element: CassSchema) : CreateSchema<CassSchema>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceCreate() {
    newCoding {
      +"create keyspace" + ifNotExists(ObjectKind.SCHEMA) + fqName()
      // Only options that differ from their defaults are written. A null replication counts as
      // unset, and with no options set no with lines are added.
      cassOptions(getSetOptions(element), element)
    }
  }
}
