package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicSchema

open class CreateSchema<T : BasicSchema>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  /**
   * "create schema", the if-not-exists words, then the qualified name.
   */
  override fun produceCreate() {
    newCoding {
      +"create schema" + ifNotExists(ObjectKind.SCHEMA) + fqName()
    }
  }
}
