/*
 * Generates the Vertica drop statement for a view, reusing the generic view-drop producer.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropView
import com.intellij.database.dialects.vertica.model.VertView

class VertDropView(context: ScriptingContext, element: VertView) : DropView<VertView>(context, element) {

  override fun produceDrop() {
    // Unlike the user drop, no cascade clause is added, so only the qualified view name follows
    // the keywords.
    newCoding { +"drop view" + fqName() }
  }
}
