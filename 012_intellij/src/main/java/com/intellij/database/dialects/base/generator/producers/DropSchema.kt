/*
 * Drops a schema and prepares each child under the schema's drop operation.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseDropGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicSchema

open class DropSchema<T : BasicSchema>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  override fun register(generator: BaseDropGenerator, root: Operation): Operation {
    val operation = super.register(generator, root)
    // Every child that yields a non-null prepared operation is marked provided.
    element.children.forEach { generator.prepareElement(it, operation)?.let { it.provided = true } }
    return operation
  }
}
