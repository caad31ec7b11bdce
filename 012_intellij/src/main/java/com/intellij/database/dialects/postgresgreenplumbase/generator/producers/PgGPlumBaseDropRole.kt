/*
 * Produces the SQL that drops a role. The statement is "drop role", then the ifExists() fragment,
 * then the role's fully qualified name.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRole

class PgGPlumBaseDropRole(context: ScriptingContext, element: PgGPlumBaseRole) :
  DropProducer<PgGPlumBaseRole>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop role" + ifExists() + fqName()
    }
  }
}
