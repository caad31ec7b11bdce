package com.intellij.database.dialects.exasol.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterDatabase
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.DropSchema
import com.intellij.database.dialects.base.generator.producers.ifExists
import com.intellij.database.dialects.exasol.generator.simpleRename
import com.intellij.database.dialects.exasol.model.ExaDatabase
import com.intellij.database.dialects.exasol.model.ExaSchema
import com.intellij.database.dialects.exasol.model.ExaVirtualSchema
import com.intellij.database.model.ElementAlteration

class ExaCreateSchema(context: ScriptingContext, element: ExaSchema) : CreateSchema<ExaSchema>(context, element)

/**
 * "rename schema a to b".
 */
class ExaAlterSchema(context: ScriptingContext, elements: ElementAlteration<out ExaSchema>) : AlterSchema<ExaSchema>(context, elements) {
  /**
   * Only the rename statement is supplied here, using the "schema" keyword.
   */
  override fun produceRename() = simpleRename("schema")
}

/**
 * "drop schema [if exists] s cascade": its objects go with it.
 */
class ExaDropSchema(context: ScriptingContext, element: ExaSchema) : DropSchema<ExaSchema>(context, element) {
  /**
   * Ends with cascade, so the schema's objects are dropped together with it.
   */
  override fun produceDrop() = newCoding {
    +"drop schema" + ifExists() + fqName() + "cascade"
  }
}

/**
 * "create virtual schema vs using adapter_schema.adapter with NAME = 'value' ...".
 */
class ExaCreateVirtualSchema(context: ScriptingContext, element: ExaVirtualSchema) : CreateProducer<ExaVirtualSchema>(context, element) {
  override fun produceCreate() {
    // The using clause needs both the adapter schema and the adapter name. listOfNotNull drops
    // nulls, and the size check rejects a partial pair. For example, schema A and name B give A.B,
    // while either one null gives a "missing adapter script" error.
    newCoding {
      +"create virtual schema" + fqName()
      +"using" + orError(listOfNotNull(element.adapterSchema, element.adapterName).takeIf { it.size == 2 }?.joinToString("."), "missing adapter script")
      // The with clause is left out when there are no properties. Otherwise the pairs are joined
      // by single spaces, as in NAME = 'x' OTHER = 'y', with each value rendered by getSqlString.
      if (element.properties.isNotEmpty()) {
        +"with" + element.properties.joinToString(" ") { it.name + " = " + it.value.getSqlString() }
      }
    }
  }
}

class ExaAlterVirtualSchema(context: ScriptingContext, elements: ElementAlteration<out ExaVirtualSchema>) : AlterProducer<ExaVirtualSchema>(context, elements) {
  override fun canRename() = SUPPORTED

  /**
   * Virtual schemas are renamed with the same "schema" keyword as plain schemas.
   */
  override fun produceRename() = simpleRename("schema")
}

class ExaDropVirtualSchema(context: ScriptingContext, element: ExaVirtualSchema) : DropProducer<ExaVirtualSchema>(context, element) {
  override fun produceDrop() = newCoding {
    +"drop virtual schema" + ifExists() + fqName() + "cascade"
  }
}

class ExaAlterDatabase(context: ScriptingContext, elements: ElementAlteration<out ExaDatabase>) : AlterDatabase<ExaDatabase>(context, elements)
