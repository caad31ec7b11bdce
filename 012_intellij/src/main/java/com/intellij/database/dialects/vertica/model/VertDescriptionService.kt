/*
 * Builds text descriptions for Vertica model elements: routines, users, tables and table columns
 * get dialect-specific text, and every other element falls back to the base service. Column
 * descriptions have the numeric argument of any `_nextval_oid('…', N)` call masked with "**".
 */
package com.intellij.database.dialects.vertica.model

import com.intellij.database.model.DescriptionService
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicRoutine

public class VertDescriptionService : DescriptionService() {
  /**
   * Matches `_nextval_oid('name', digits)`; the quoted part may contain doubled quotes, and group
   * 1 holds the digits.
   */
  private val OID_REPLACE = Regex("_nextval_oid\\('(?:[^']|'')*', (\\d+)\\)")
  
  override fun describeRoutine(r: BasicRoutine): String =
    if (r is VertRoutine) {
      var res = r.routineType?.name?.lowercase().toString()
      r.language?.also { l -> res += " language $l" }
      r.libraryName?.also { l -> res += " library $l" }
      r.className?.also { l -> res += " class $l" }
      res
    } else {
      super.describeRoutine(r)
    }

  override fun content(e: BasicElement, context: Context): String =
    when {
      e is VertUser -> buildString {
        append("user")
        e.profile?.also { t -> append(" profile $t") }
        // Appended only when the flag is true; an unlocked user adds nothing.
        e.isLocked.takeIf { b -> b }?.also { b -> append(" isLocked $b") }
        e.resourcePool?.also { t -> append(" resourcePool $t") }
        e.memoryCap?.also { t -> append(" memoryCap $t") }
        e.tempSpaceCap?.also { t -> append(" tempSpaceCap $t") }
        e.runtimeCap?.also { t -> append(" runtimeCap $t") }
        e.defaultRoles?.also { t -> append(" defaultRoles $t") }
        e.searchPath?.also { t -> append(" searchPath $t") }
      }
      e is VertTable -> (if (e.isFlex) "flex " else "") + describeTable(e)
      e is VertTableColumn -> describeTableOrViewColumn(e).replaceG0(OID_REPLACE, "**")
        else -> super.content(e, context)
      }

    // Replaces the first capturing group of every match with the placeholder.
    private fun String.replaceG0(r: Regex, ph: String): String =
      replace(r) { m ->
        val s = m.range.first
        // Group ranges are absolute in the whole string, so the match start is subtracted. For
        // example, in "x _nextval_oid('a', 42)" the match starts at 2 and the digits sit at
        // 20..21, so the replaced range is 18..20 of the match, which gives "_nextval_oid('a',
        // **)". A match without group 1 stays unchanged.
        m.groups[1]?.range?.let { g -> m.value.replaceRange(g.first - s, g.last - s + 1, ph).toString() }
          ?: m.value
      }
    }
