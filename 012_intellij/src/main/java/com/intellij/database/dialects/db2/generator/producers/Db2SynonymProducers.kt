/*
 * Writes the DB2 keyword for the kind of object a synonym points to into the generated script, and
 * returns whether a keyword was written.
 */
package com.intellij.database.dialects.db2.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.db2.model.Db2Synonym
import com.intellij.database.model.ObjectKind

internal fun ScriptingContext.NewCodingAdapter.appendTargetKind(element: Db2Synonym): Boolean {
  // Unsupported target kinds are reported as an error instead of a keyword
  when (element.targetObjectKind) {
    ObjectKind.TABLE -> +"table"
    // A PACKAGE target is written with the keyword module, not package.
    ObjectKind.PACKAGE -> +"module"
    ObjectKind.SEQUENCE -> +"sequence"
    else -> {
      +orError(null) { "unknown target kind of synonym ${element.name}" }
      return false
    }
  }
  return true
}
