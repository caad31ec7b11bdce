/*
 * Writes the shared result map onto the model: each element's isOutdated becomes the negation of
 * its stored value, so an entry stored as false becomes outdated and one stored as true is
 * cleared. The root argument is not used.
 */
package com.intellij.database.dialects.mssql.introspector

import com.intellij.database.dialects.mssql.model.MsModRoot
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import java.util.LinkedHashMap

internal class MsIntrospectorRetrieveInvalidClosure4(private val res: LinkedHashMap<BasicElement, Boolean>) : (MsModRoot) -> Unit {
  override fun invoke(root: MsModRoot) {
    for ((obj, ok) in res) {
      (obj as BasicModElement).isOutdated = !ok
    }
  }
}
