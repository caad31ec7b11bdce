/*
 * Produces the Hive statement that drops a view: drop view, then the inherited optional if-exists
 * clause, then the qualified name.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropView
import com.intellij.database.dialects.hivebase.model.HiveBaseView

class HiveDropView(context: ScriptingContext,
                   element: HiveBaseView)
  : DropView<HiveBaseView>(context, element) {

  override fun produceDrop() = newCoding {
    +"drop view" + ifExists() + fqName()
  }
}
