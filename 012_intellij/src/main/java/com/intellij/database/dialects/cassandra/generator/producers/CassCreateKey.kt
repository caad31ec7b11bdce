package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateKey
import com.intellij.database.dialects.cassandra.model.CassKey
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * The primary key is written with its table only, unnamed: a table's key cannot be added later.
 */
class CassCreateKey(context: ScriptingContext, element: CassKey) : CreateKey<CassKey>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceCreate() = newCoding {
    // Inside a column only "primary key" is written, and inside the table body the full key text.
    // Anywhere else a key cannot be scripted, so this fails.
    when (context.locus) {
      ScriptLocus.IN_COLUMN -> +"primary key"
      ScriptLocus.IN_TABLE -> +primaryKeyText(element)
      else -> error("the primary key of ${element.likeTable?.name} can only be created with its table")
    }
  }
}
