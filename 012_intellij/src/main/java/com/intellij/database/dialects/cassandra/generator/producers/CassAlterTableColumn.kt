/*
 * Generates Cassandra alter statements for one table column. Renames and type changes are
 * supported, while comment and order changes are declared unsupported.
 */
package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.cassandra.model.CassTableColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class CassAlterTableColumn(context: ScriptingContext, elements: ElementAlteration<out CassTableColumn>) : AlterTableColumn<CassTableColumn>(context, elements) {
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
  override fun canAlterOrder(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceRename() {
    newCoding {
      // Searches the primary key for this column with a clustering order set; a missing table, key
      // or column list gives false.
      val isClustering = element.table?.getKeys()?.get("primary key")?.columns?.any {
        it.clusteringOrder != null && it.name == element.name
      } ?: false
      // Renaming is only allowed for clustering columns, so any other column gets this note.
      if (!isClustering) {
        error("Note that you can only rename clustering columns")
      }
      alterTable() + "rename" + name(fromNameScr()) + "to" + name(toNameScr())
    }
  }
  /**
   * Writes an indented clause under the alter table prefix that gives the column its new data
   * type.
   */
  override fun produceAlterType() {
    newCoding {
      alterTable()
      indenting {
        +"alter" + name(toNameScr()) + "type" + script(to.dataType)
      }
    }
  }
}
