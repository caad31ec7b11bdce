package com.intellij.database.model.properties

/**
 * A column of a Cassandra index, with the part of a collection it indexes (keys, values, entries, full), if any.
 */
data class CassIndexColumn(val name: String, val modifier: String?) {
  /**
   * The name, then a tab and the modifier when there is one.
   */
  fun export(): String = if (modifier == null) name else name + "\t" + modifier

  companion object {
    @JvmStatic
    fun read(line: String): CassIndexColumn {
      // Splits at the last tab, so the name may hold tabs and the modifier may not: "v", a tab,
      // "keys" gives name v, modifier keys.
      val tab = line.lastIndexOf('\t')
      return if (tab < 0) CassIndexColumn(line, null) else CassIndexColumn(line.substring(0, tab), line.substring(tab + 1))
    }
  }
}
