/*
 * Base producer for DROP scripts. `register` builds the element's Operation, records it in the
 * generator, and ties its dependencies to the element and its children becoming nonexistent.
 * `produce` checks `canDrop` against the task version and calls `produceDrop`, which subclasses
 * override. Otherwise it emits an "unknown how to drop" block. Name helpers honour an optional
 * temporary name, and option helpers return clause text or null depending on scripting options.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseDropGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScenarioOperations
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicMajorObject
import com.intellij.database.script.generator.ScriptingCapabilities
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.util.Version
import com.intellij.openapi.util.text.StringUtil

open class DropProducer<T : BasicElement>(context: ScriptingContext, element: T) : ElementProducer<T>(context, BaseDropGenerator.DROP, element) {
  /**
   * The name and a flag, passed as the boolean argument of nameToScript; when set, it replaces the
   * element's own name in nameScr and fqName.
   */
  var tmpName: Pair<String, Boolean>? = null

  /**
   * The operation requires all children to be nonexistent and provides the element's nonexistence,
   * so child drops are ordered before this one.
   */
  open fun register(generator: BaseDropGenerator, root: Operation): Operation {
    val ret = Operation(this).also {
      it.parent = root
      // Keyed by element, so a later registration of the same element replaces this entry.
      generator.prepared[element] = it
      ScenarioOperations.requires(it, ScenarioOperations.children(EffectType.Unexistent, element))
      ScenarioOperations.provides(it, ScenarioOperations.invoke(EffectType.Unexistent, element))
    }
    if (dropsChildren()) registerDropChildren(generator, ret)
    return ret
  }

  open fun canDrop(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED
  /**
   * Defaults to the general capability unless a dialect distinguishes dropping the element by
   * itself.
   */
  open fun canDropAlone(): ScriptingCapabilities.VersionedCapability<Boolean> = canDrop()
  open fun edgeVersions(): List<Version> = emptyList()

  /**
   * Without tmpName, falls back to the quoted element name.
   */
  fun nameScr(): String? = tmpName?.let { if (it.second) context.naming.nameToScript(it.first, true) else context.naming.nameToScript(it.first, false) } ?: quote(element)
  fun fqName() = currentScopeName(element, tmpName?.let { if (it.second) context.naming.nameToScript(it.first, true) else context.naming.nameToScript(it.first, false) })

  override fun produce() = produceDropIfSupported()

  private fun produceDropIfSupported() {
    // The capability is evaluated for the task's target version; an unsupported version produces
    // the "unknown how to drop" block.
    if (canDrop().get(task.version)) produceDrop()
    else unknownHowToDrop(element)
  }

  /**
   * Default for element kinds without a dialect-specific drop.
   */
  protected open fun produceDrop() {
    unknownHowToDrop(element)
  }

  /**
   * Returning false keeps register from preparing children.
   */
  protected open fun dropsChildren() = true

  protected fun registerDropChildren(generator: BaseDropGenerator, root: Operation) {
    element.children.forEach { generator.prepareElement(it, root) }
  }

  protected fun unknownHowToDrop(element: BasicElement) {
    newCoding(DropProducerUnknownHowToDropClosure(element.kind.name(), quote(element)))
  }

  /**
   * Returns null when the IF_EXISTS option is off, so the clause drops out of the statement.
   */
  fun ifExists(): String? = if (context.options.get(ScriptingOptionStatic.IF_EXISTS)) "if exists" else null

  protected fun cascade(): String? = if (context.options.get(ScriptingOptionStatic.DROP_CASCADE)) "cascade" else null

  fun restrictCascade() = cascade()
  /**
   * Yields "cascade constraints" only when DROP_CASCADE is on, and null otherwise.
   */
  protected fun cascadeConstraints(): String? = cascade()?.let { "cascade constraints" }

  protected open fun generateUnspecifiedMajorObject(element: BasicMajorObject) {
    newCoding(DropProducerGenerateUnspecifiedMajorObjectClosure(StringUtil.toLowerCase(element.kind.name()), currentScopeName(element)))
  }

}
