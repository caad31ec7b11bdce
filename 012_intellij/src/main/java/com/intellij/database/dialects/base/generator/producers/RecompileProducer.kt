/*
 * Base producer for recompile scripts of a single named element. register builds an Operation
 * under root, records it in the generator's prepared map under the element, and declares that it
 * provides a NoData invocation effect on that element. produce then delegates to produceRecompile.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseRecompileGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.NamedElementProducer
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScenarioOperations
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptingCapabilities

open class RecompileProducer<T : BasicElement>(context: ScriptingContext, element: T) : NamedElementProducer<T>(context,
                                                                                                               BaseRecompileGenerator.RECOMPILE,
                                                                                                               element) {
  open fun register(generator: BaseRecompileGenerator, root: Operation): Operation {
    val operation = Operation(this)
    operation.parent = root
    generator.prepared[element] = operation
    ScenarioOperations.provides(operation, ScenarioOperations.invoke(EffectType.NoData, element))
    return operation
  }

  /**
   * Open, so a subclass can report a versioned capability other than the default SUPPORTED.
   */
  open fun canRecompile(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produce() {
    produceRecompile()
  }

  protected open fun produceRecompile() {
    // The default body only emits an error naming the element's kind code and qualified name, even
    // though canRecompile reports SUPPORTED.
    newCoding {
      error("recompile of ${element.kind.code()} ${fqName()} is unsupported") }
  }
}
