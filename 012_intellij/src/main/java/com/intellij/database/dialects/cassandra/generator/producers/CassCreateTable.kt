package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.cassandra.model.CassTable
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * The key is written among the columns; the clustering order, the comment and the options follow the columns.
 */
class CassCreateTable(context: ScriptingContext, element: CassTable) : CreateTable<CassTable>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun ScriptingContext.NewCodingAdapter.produceFooter() {
    // The key is passed as null because it is written among the columns, so only clustering order,
    // comment and options follow.
    produceLikeTableFooter(element, null)
  }
}
