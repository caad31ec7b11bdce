/*
 * Builds the Vertica "create schema" statement, guarded by if-not-exists, with optional owner and
 * privilege-inheritance clauses, and fixes the comment kind to "schema".
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.vertica.model.VertSchema

class VertCreateSchema(context: ScriptingContext, element: VertSchema) : CreateSchema<VertSchema>(context, element) {
  override fun produceCreate() {
    newCoding {
      +"create schema" + ifNotExists() + fqName()
      // The owner is quoted before use as the authorization target; a null owner omits the clause.
      element.owner?.let { +"authorization" + quote(it, true) }
      // Privilege inheritance adds its clause only when set, and there is no explicit opposite
      // form.
      if (element.isInheritPrivileges) {
        +"default include privileges"
      }
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(this, "schema", comment)
}
