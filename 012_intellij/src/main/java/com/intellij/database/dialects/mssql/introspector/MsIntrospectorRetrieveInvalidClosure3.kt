/*
 * For each visited schema object in a Long-keyed map, puts the object into the shared result map
 * with the value false and ignores the key; visiting the same object again leaves a single entry.
 */
package com.intellij.database.dialects.mssql.introspector

import com.intellij.database.dialects.mssql.model.MsSchemaObject
import com.intellij.database.model.basic.BasicElement
import java.util.LinkedHashMap
import java.util.function.BiConsumer

internal class MsIntrospectorRetrieveInvalidClosure3(private val res: LinkedHashMap<BasicElement, Boolean>) : BiConsumer<Long, MsSchemaObject> {
  override fun accept(key: Long, v: MsSchemaObject) {
    res[v] = false
  }
}
