/*
 * Provides helpers for building new model elements and for finding the foreign keys that point at
 * a table. The search walks tables and their foreign keys and keeps those whose referenced schema
 * and table name match.
 */
@file:JvmName("ModModelFun")

package com.intellij.database.model

import com.intellij.database.model.basic.BasicForeignKey
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.families.ModFamily
import com.intellij.openapi.util.Condition
import com.intellij.util.containers.JBIterable

/**
 * The element is created first and then configured by `init`; the configured element is returned.
 */
inline fun <E: BasicModElement> ModFamily<E>.new(init: E.() -> Unit): E {
  val newOne = createNewOne()
  newOne.init()
  return newOne
}

fun BasicTable.findReferencingForeignKeys(): JBIterable<BasicForeignKey> {
  val schema = this.schema ?: return JBIterable.empty()
  // Searches every schema in the parent family, or only the table's own schema when there is no
  // family. A table without a schema yields nothing.
  return JBIterable.from<Any>(schema.parentFamily ?: setOf(schema))
      .flatten { s -> (s as BasicSchema).getDasChildren(ObjectKind.TABLE) }
      .filter(BasicTable::class.java)
      .flatten { t -> t.getDasChildren(ObjectKind.FOREIGN_KEY).filter(BasicForeignKey::class.java) }
      .filter(object : Condition<BasicForeignKey> {
        override fun value(f: BasicForeignKey): Boolean {
          return f.refsTo(this@findReferencingForeignKeys)
        }
      })
}

infix fun BasicForeignKey.refsTo(table: BasicTable): Boolean {
  val fkTable = this.table as? BasicTable ?: return false
  val rsn = this.refSchemaName
  // Without an explicit referenced schema name, the key must live in the target table's own
  // schema. With one, the name must equal the target's schema name.
  if (rsn == null && fkTable.schema != table.schema) return false
  if (rsn != null && rsn != table.schemaName) return false
  return this.refTableName == table.name
}
