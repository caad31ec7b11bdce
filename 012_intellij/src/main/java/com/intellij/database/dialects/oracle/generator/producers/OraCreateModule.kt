/*
 * Registers the create operation for a module and prepares its child elements. Children of kind
 * BODY are attached to the root operation, and they are skipped entirely when the script category
 * is CREATE_DEFINITION. All other children are attached to the module's own operation. The
 * statement text comes from the shared source-aware generator, and commenting is reported as
 * unsupported.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.oracle.generator.generateSimpleSourceAwareObject
import com.intellij.database.dialects.oracle.model.OraModule
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.ScriptCategory

class OraCreateModule(context: ScriptingContext, element: OraModule) : CreateProducer<OraModule>(context, element) {
  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val result = super.register(generator, root)
    // Non-body children hang off the module's own operation, which is the same object as the
    // returned result.
    val side = result
    for (child in element.children) {
      if (child.kind == ObjectKind.BODY) {
        // Definition-only scripts leave bodies out, so only the specification-side children are
        // prepared.
        if (task.category == ScriptCategory.CREATE_DEFINITION) continue
        generator.prepareElement(child, root)
      }
      else {
        generator.prepareElement(child, side)
      }
    }
    return result
  }

  override fun produceCreate() {
    generateSimpleSourceAwareObject()
  }

  override fun canComment() = UNSUPPORTED
}
