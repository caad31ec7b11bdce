/*
 * Builds the one-line text descriptions of Hive-family tables, views and table columns by taking
 * the inherited description and appending Hive-specific clauses. content picks the describer by
 * element type. The table and view describers both end in appendProperties, so user properties
 * come last in their text. joinProperties renders every name/value list as comma-separated "name =
 * value" pairs.
 */
package com.intellij.database.dialects.hive.model

import com.intellij.database.dialects.hivebase.model.HiveBaseLikeTable
import com.intellij.database.dialects.hivebase.model.HiveBaseTable
import com.intellij.database.dialects.hivebase.model.HiveBaseTableColumn
import com.intellij.database.dialects.hivebase.model.HiveBaseView
import com.intellij.database.model.DescriptionService
import com.intellij.database.model.NameValue
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.HiveTableColumnSortingOrder
import com.intellij.database.model.properties.HiveTableColumnType

open class HiveBaseDescriptionService : DescriptionService() {
  /**
   * The first matching branch wins, and any other element, including a non-Hive one, gets the
   * plain inherited description.
   */
  public override fun content(e: BasicElement, context: Context): String {
    return when (e) {
      is HiveBaseTable -> describeTable(e)
      is HiveBaseTableColumn -> describeTableColumn(e)
      is HiveBaseView -> describeView(e)
      else -> super.content(e, context)
    }
  }

  private fun describeView(e: HiveBaseView): String {
    val desc = super.describeView(e)
    return appendProperties(e, desc)
  }

  /**
   * Leaves desc unchanged when there are no non-ignored properties; otherwise two properties a=1
   * and b=2 give "<desc> properties: a = 1, b = 2".
   */
  protected fun appendProperties(e: HiveBaseLikeTable, desc: String): String {
    val nonIgnoredProperties = e.nonIgnoredProperties
    return if (nonIgnoredProperties.isNotEmpty()) {
      "$desc properties: ${joinProperties(nonIgnoredProperties)}"
    }
    else desc
  }

  private fun joinProperties(properties: List<NameValue>) =
    properties.joinToString { "${it.name} = ${it.value}" }

  /**
   * Regular, unsorted columns keep the inherited text; a non-regular type and a sort order are
   * each appended through their toString, type first.
   */
  private fun describeTableColumn(e: HiveBaseTableColumn): String {
    var desc = super.describeColumn(e)
    if (e.type != HiveTableColumnType.REGULAR) {
      desc += " ${e.type}"
    }
    if (e.sorting != HiveTableColumnSortingOrder.NONE) {
      desc += " ${e.sorting}"
    }
    return desc
  }

  /**
   * Appends each option in a fixed order, skipping zero buckets, null values and empty serde
   * properties; for example 4 buckets and serde S give "<base> buckets: 4 serde: S" before any
   * properties.
   */
  protected fun describeTable(e: HiveBaseTable): String {
    var desc: String = super.describeTable(e)
    if (e.bucketsNum != 0) {
      desc += " buckets: ${e.bucketsNum}"
    }
    e.rowFormatSerde?.let {
      desc += " serde: $it"
    }
    if (e.serdeProperties.isNotEmpty()) {
      desc += " serdeproperties: ${joinProperties(e.serdeProperties)}"
    }
    e.inputFormat?.let {
      desc += " inputformat: $it"
    }
    e.outputFormat?.let {
      desc += " outputformat: $it"
    }
    e.inputDriver?.let {
      desc += " inputdriver: $it"
    }
    e.outputDriver?.let {
      desc += " outputdriver: $it"
    }
    return appendProperties(e, desc)
  }

}
