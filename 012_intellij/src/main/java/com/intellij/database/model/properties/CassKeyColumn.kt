package com.intellij.database.model.properties

/**
 * A column of a Cassandra primary key; a clustering column carries its order, a partition column none.
 */
data class CassKeyColumn(val name: String, val clusteringOrder: ClusteringOrder?) {
  /**
   * The name, then a tab and the order for a clustering column.
   */
  fun export(): String = if (clusteringOrder == null) name else name + "\t" + clusteringOrder.name

  companion object {
    enum class ClusteringOrder { ASC, DESC }

    @JvmStatic
    fun read(line: String): CassKeyColumn {
      val tab = line.lastIndexOf('\t')
      if (tab < 0) return CassKeyColumn(line, null)
      // The order is matched ignoring case, so "desc" gives DESC; export writes the upper-case
      // name.
      val order = ClusteringOrder.values().firstOrNull { it.name.equals(line.substring(tab + 1), ignoreCase = true) }
      // An unknown order keeps the whole line, tab included, as the name.
      return if (order == null) CassKeyColumn(line, null) else CassKeyColumn(line.substring(0, tab), order)
    }
  }
}
