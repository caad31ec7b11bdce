/*
 * Sets a DB2 view's source text to the full text of a CREATE VIEW statement, inside the model's
 * writeSources block; any other source object sets it to null.
 */
package com.intellij.database.dialects.db2

import com.intellij.database.dialects.base.SqlObjectBuilderImpl
import com.intellij.database.model.DasObject
import com.intellij.database.model.basic.BasicModView
import com.intellij.sql.psi.SqlCreateViewStatement

class Db2BaseObjectBuilder : SqlObjectBuilderImpl() {
  override fun buildViewSource(obj: BasicModView, source: DasObject) {
    obj.model.writeSources {
      obj.sourceText = (source as? SqlCreateViewStatement)?.text?.asComposite()
    }
  }
}
