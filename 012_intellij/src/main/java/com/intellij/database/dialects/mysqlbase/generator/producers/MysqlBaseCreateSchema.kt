/*
 * Emits the create schema statement for MySQL-family schemas by filling the base create step with
 * one coded statement built from the schema's qualified name and optional collation.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.mysqlbase.generator.mariaOrReplace
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import com.intellij.database.script.generator.ScriptingCapabilities

class MysqlBaseCreateSchema(context: ScriptingContext, element: MysqlBaseSchema) : CreateSchema<MysqlBaseSchema>(context, element) {

  override fun produceCreate() {
    newCoding {
      +"create" + mariaOrReplace() + "schema" + ifNotExists() + fqName()
      // The collate clause is added only when the schema has a collation; with a null collation
      // the statement ends at the schema name.
      element.collation?.let { +"collate" + name(it) }
    }
  }

  /**
   * Commenting is reported unsupported for schemas, so no comment is produced for them.
   */
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
