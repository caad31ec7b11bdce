package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropView
import com.intellij.database.dialects.cassandra.model.CassMatView

class CassDropMatView(context: ScriptingContext, element: CassMatView) : DropView<CassMatView>(context, element) {
  /**
   * Overrides the base view drop to write "materialized view", qualified with the keyspace.
   */
  override fun produceDrop() = newCoding {
    +"drop materialized view" + ifExists() + fqName()
  }
}
