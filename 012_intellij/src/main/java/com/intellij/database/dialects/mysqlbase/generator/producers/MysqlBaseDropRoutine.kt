/*
 * Produces the drop statement for a routine. The keyword is chosen from the routine's kind, and is
 * followed by ifExists() and the qualified name.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine
import com.intellij.database.model.DasRoutine

class MysqlBaseDropRoutine(context: ScriptingContext, element: MysqlBaseRoutine) : DropRoutine<MysqlBaseRoutine>(context, element) {
  override fun produceDrop() {
    // Only DasRoutine.Kind.PROCEDURE maps to "procedure". Every other kind maps to "function", so
    // a PROCEDURE routine yields "drop procedure …" and anything else yields "drop function …".
    val r = if (element.routineKind == DasRoutine.Kind.PROCEDURE) "procedure" else "function"
    newCoding {
      +"drop" + r + ifExists() + fqName()
    }
  }
}
