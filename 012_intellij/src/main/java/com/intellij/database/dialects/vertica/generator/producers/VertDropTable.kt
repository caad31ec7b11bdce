/*
 * Builds the Vertica drop table statement; ifExists() output sits between drop table and the name,
 * and cascade() output follows the name.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.vertica.model.VertTable

class VertDropTable(context: ScriptingContext, element: VertTable) : DropTable<VertTable>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop table" + ifExists() + fqName() + cascade()
    }
  }
}
