/*
 * Extends the Hive-family descriptions with clauses for materialized views, functions, indexes and
 * table skew settings, and keeps function and macro nodes out of the inherited presentation
 * update. content routes these Hive-only element types here and passes everything else to the base
 * service, whose own table, column and view handling still applies.
 */
package com.intellij.database.dialects.hive.model

import com.intellij.database.model.DasObject
import com.intellij.database.model.basic.BasicElement
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project

class HiveDescriptionService : HiveBaseDescriptionService() {

  /**
   * Materialized views are checked before tables, and any unmatched element falls back to the base
   * content dispatch.
   */
  public override fun content(e: BasicElement, context: Context): String {
    return when (e) {
      is HiveMatView -> describeMatView(e)
      is HiveFunctionBase -> describeFunction(e)
      is HiveIndex -> describeIndex(e)
      is HiveTable -> describeTable(e)
      else -> super.content(e, context)
    }
  }

  /**
   * Skew and directory storage are appended after the inherited table text; for columns c1 and c2
   * the list reads "skewed_by_columns: c1, c2", while skew values are printed through toString
   * whenever they are not null.
   */
  private fun describeTable(e: HiveTable): String {
    var res: String = super.describeTable(e)
    if (e.skewedByColumns.isNotEmpty()) {
      res += " skewed_by_columns: ${e.skewedByColumns.joinToString { it }}"
    }
    if (e.skewedByValues != null) {
      res += " skewed_by_values: ${e.skewedByValues}"
    }
    if (e.isStoredAsDirictories) {
      res += " stored_as_directories"
    }
    return res
  }

  private fun describeIndex(index: HiveIndex): String {
    var res: String = super.describeIndex(index)
    index.indexTableName?.let {
      res += " table: ${it}"
    }
    index.type?.let {
      res += " type: ${it}"
    }
    return res
  }

  /**
   * Starts from the generic routine text; only HiveFunction instances can be marked temporary, and
   * the class name, when set, is appended after that.
   */
  private fun describeFunction(f: HiveFunctionBase): String {
    var res = describeRoutine(f)
    if (f is HiveFunction && f.isTemporary) {
      res += " temporary"
    }
    f.className?.let {
      res += " class: ${f.className}"
    }
    return res
  }

  /**
   * Uses the generic view text, then adds the same property suffix that Hive views get.
   */
  private fun describeMatView(e: HiveMatView): String {
    val desc = super.describeView(e)
    return appendProperties(e, desc)
  }

  // Functions and macros keep their presentation unchanged.
  override fun updatePresentation(project: Project, o: DasObject, presentation: PresentationData) {
    if (o !is HiveFunctionBase && o !is HiveMacro) {
      super.updatePresentation(project, o, presentation)
    }
  }
}
