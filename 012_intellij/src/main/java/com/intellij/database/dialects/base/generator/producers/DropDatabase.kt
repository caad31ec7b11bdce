/*
 * Drops a database and prepares each of its children under the database's own drop operation.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseDropGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicDatabase

open class DropDatabase<T : BasicDatabase>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  override fun register(generator: BaseDropGenerator, root: Operation): Operation {
    val operation = super.register(generator, root)
    // Each child whose preparation returns a non-null operation is flagged provided; a null result
    // is skipped.
    element.children.forEach { generator.prepareElement(it, operation)?.let { it.provided = true } }
    return operation
  }
}
