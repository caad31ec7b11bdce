/*
 * Builds the SQL Server-specific text shown for model elements. It adds flag suffixes for
 * encrypted sources and hidden columns, writes one-line summaries of alias types, indexes and
 * default constraints, and sets gray tree-node text for indexes. Every other case falls back to
 * the base DescriptionService.
 */
package com.intellij.database.dialects.mssql.model

import com.intellij.database.model.DasObject
import com.intellij.database.model.DescriptionService
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.view.DbNodeDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

class MsDescriptionService : DescriptionService() {
  /**
   * Suffixes follow the base options in a fixed order: " [encrypted]" first, then " [hidden]".
   */
  override fun options(e: BasicElement, context: Context): String {
    return super.options(e, context) +
           (if (e is MsSourceAware && e.isEncrypted) " [encrypted]" else "") +
           (if (e is MsStoredColumn && e.isHidden) " [hidden]" else "")
  }

  override fun content(e: BasicElement, context: Context): String {
    return when (e) {
      is MsAliasType -> describeMsAliasType(e)
      is MsIndex -> describeMsIndex(e)
      is MsDefaultConstraint -> describeMsDefaltConstraint(e)
      else -> super.content(e, context)
    }
  }

  private fun describeMsAliasType(e: MsAliasType): String {
    // Renders as the data type, with " NN" appended when the alias type is declared not null.
    return e.dataType.toString() + if (e.isNotNull) " NN" else ""
  }

  /**
   * Example: a clustered unique index whose indexing items render as a, which includes b and has
   * condition x>0, reads "clustered unique (a) include (b) when x>0". A non-unique index says
   * "index" in place of "unique".
   */
  private fun describeMsIndex(index: MsIndex): String {
    val prefix = if (index.isClustering) "clustered " else ""
    val inner = describeIndexingItems(index as BasicIndex)
    val condition = index.condition
    var d = (if (index.isUnique) "unique" else "index") + " (" + inner + ')'
    if (!index.includeColNames.isEmpty()) {
      d += " include (" + index.includeColNames.joinToString(", ") + ')'
    }
    if (condition != null) {
      d += " when " + condition
    }
    return prefix + d
  }

  private fun describeMsDefaltConstraint(def: MsDefaultConstraint): String {
    val columnName = StringUtil.join(def.colNames, ",")
    // A missing expression shows as "???", and several column names are joined by a bare comma.
    val defaultExpression = def.defaultExpression ?: "???"
    return "$columnName = $defaultExpression"
  }

  /**
   * Only indexes get custom node text; every other object keeps the base presentation.
   */
  override fun updatePresentation(project: Project, o: DasObject, presentation: PresentationData) {
    if (o is MsIndex) {
      describeMsIndex(presentation, o)
    }
    else {
      super.updatePresentation(project, o, presentation)
    }
  }

  /**
   * Unlike the summary text, this puts " UNIQUE" after the column list, leaves out the clustered
   * marker and starts the condition with "where".
   */
  private fun describeMsIndex(presentation: PresentationData, index: MsIndex) {
    val unique = if (index.isUnique) " UNIQUE" else ""
    var columnsText = " (${describeIndexingItems(index as BasicIndex)})$unique"
    val includingColNames = index.includeColNames
    if (!includingColNames.isEmpty()) {
      val icn = StringUtil.join(includingColNames, ", ")

     columnsText = "$columnsText include ($icn)"
    }
    presentation.addText(columnsText, DbNodeDescriptor.getGrayAttrs())
    val condition = index.condition
    if (condition != null) {
      presentation.addText(" where $condition", DbNodeDescriptor.getGrayAttrs())
    }
  }
}
