/*
 * Produces the drop statement for a schema: "drop schema", the optional ifExists() part, then the
 * schema's qualified name.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema

class MysqlBaseDropSchema(context: ScriptingContext, element: MysqlBaseSchema) : DropSchema<MysqlBaseSchema>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop schema" + ifExists() + fqName()
    }
  }
}
