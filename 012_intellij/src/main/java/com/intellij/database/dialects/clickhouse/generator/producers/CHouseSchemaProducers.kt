package com.intellij.database.dialects.clickhouse.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.DropSchema
import com.intellij.database.dialects.base.generator.producers.ifExists
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.clickhouse.model.CHouseSchema
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind

/**
 * A ClickHouse schema is a database: "create database [if not exists] name".
 */
class CHouseCreateSchema(context: ScriptingContext, element: CHouseSchema) : CreateSchema<CHouseSchema>(context, element) {
  /**
   * Comments on a database are reported unsupported, so the create writes no comment step.
   */
  override fun canComment() = UNSUPPORTED

  override fun produceCreate() {
    // The existence check is asked for the DATABASE kind, since a schema is scripted as a
    // database.
    newCoding {
      +"create database" + ifNotExists(ObjectKind.DATABASE) + fqName()
    }
  }
}

/**
 * "rename database a to b".
 */
class CHouseAlterSchema(context: ScriptingContext, elements: ElementAlteration<out CHouseSchema>) : AlterSchema<CHouseSchema>(context, elements) {
  override fun canAlterComment() = UNSUPPORTED

  override fun produceRename() {
    // The old qualified name goes first and the new name second, in its scripted form.
    newCoding { +"rename database" + fqFromName() + "to" + name(toNameScr()) }
  }
}

/**
 * "drop database [if exists] name": its tables and views go with it.
 */
class CHouseDropSchema(context: ScriptingContext, element: CHouseSchema) : DropSchema<CHouseSchema>(context, element) {
  override fun produceDrop() = newCoding {
    +"drop database" + ifExists() + fqName()
  }
}
