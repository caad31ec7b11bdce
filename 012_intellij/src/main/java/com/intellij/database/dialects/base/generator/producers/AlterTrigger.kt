package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.model.basic.BasicTrigger

/**
 * Alters a trigger: by default a change of its definition replaces it.
 */
open class AlterTrigger<T : BasicTrigger>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterProducer<T>(context, elements) {
  /**
   * Computed while the base constructor has run but this class is still initialising, so overrides
   * must not rely on fields of subclasses.
   */
  val isAlterDefinition = Flag(checkAlterDefinition())

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterDefinition)

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterDefinition.v) produceAlterDefinition()
  }

  /**
   * By default a changed definition makes produceAlter write a drop and a create of the trigger.
   */
  protected open fun produceAlterDefinition() = produceDropCreate()

  /**
   * Events, turn and the disabled state are compared as they are; the source text only through
   * equalOrMissing.
   */
  protected open fun checkAlterDefinition(): Boolean =
    element.events != to.events || element.turn != to.turn || element.isDisabled != to.isDisabled ||
    !equalOrMissing((element as? BasicSourceAware)?.sourceText, (to as? BasicSourceAware)?.sourceText)
}
