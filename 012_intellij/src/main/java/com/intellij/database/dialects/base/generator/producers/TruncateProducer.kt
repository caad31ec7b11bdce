/*
 * Base producer for truncating one named element. register attaches an Operation under root,
 * stores it in the generator's prepared map under the element, and declares a NoData invocation
 * effect on it. produce delegates to produceTruncation.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseTruncateGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.NamedElementProducer
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScenarioOperations
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptingCapabilities
import com.intellij.database.script.generator.ScriptingOptionStatic

open class TruncateProducer<T : BasicElement>(context: ScriptingContext, element: T) : NamedElementProducer<T>(context,
                                                                                                               BaseTruncateGenerator.TRUNCATE,
                                                                                                               element) {
  open fun register(generator: BaseTruncateGenerator, root: Operation): Operation {
    val operation = Operation(this)
    operation.parent = root
    generator.prepared[element] = operation
    ScenarioOperations.provides(operation, ScenarioOperations.invoke(EffectType.NoData, element))
    return operation
  }

  /**
   * UNSUPPORTED by default, matching the default produceTruncation, which only writes an error
   * naming the element's kind code and qualified name.
   */
  open fun canTruncate(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produce() {
    produceTruncation()
  }

  protected open fun produceTruncation() {
    newCoding {
      error("truncate of ${element.kind.code()} ${fqName()} is unsupported") }
  }

  /**
   * Returns false whenever the USE_DELETE option is set, and true otherwise.
   */
  open fun canGroup(): Boolean = !options.get(ScriptingOptionStatic.USE_DELETE)
}
