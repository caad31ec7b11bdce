package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicDatabase

open class CreateDatabase<T : BasicDatabase>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  /**
   * Only the database's own statement; what it holds follows as statements of their own.
   */
  override fun produceCreate() {
    newCoding {
      +"create database" + ifNotExists(ObjectKind.DATABASE) + fqName()
    }
  }
}
