package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.basic.BasicSequence

open class AlterSequence<T : BasicSequence>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterProducer<T>(context, elements) {
  /**
   * Only the specification is compared; other differences of the identity set no flag.
   */
  val isAlterIdentity = Flag(element.sequenceIdentity?.specification != to.sequenceIdentity?.specification)

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterIdentity)

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterIdentity.v) produceAlterIdentity()
  }

  /**
   * "alter sequence" with the parameters of the new identity that differ from the old one.
   */
  protected open fun produceAlterIdentity() {
    // With no old identity, every parameter whose new value differs from UNKNOWN's is written.
    val old = element.sequenceIdentity ?: SequenceIdentity.UNKNOWN
    // With no new identity there is nothing to set, so no statement is written.
    val new = to.sequenceIdentity ?: return
    val parameters = ArrayList<String>()
    if (old.increment != new.increment) parameters.add("increment by ${new.increment}")
    // A null new minimum resets it with "no minvalue" rather than being skipped.
    if (old.min != new.min) parameters.add(new.min?.let { "minvalue $it" } ?: "no minvalue")
    if (old.max != new.max) parameters.add(new.max?.let { "maxvalue $it" } ?: "no maxvalue")
    // A null new next value writes no restart.
    if (old.next != new.next) new.next?.let { parameters.add("restart with $it") }
    // Specifications may differ while these four parameters match; then no statement is written.
    if (parameters.isEmpty()) return
    newCoding { +"alter sequence" + fqToName() + parameters.joinToString(" ") }
  }
}

/**
 * The create sequence parameters of the identity.
 */
fun gatherSequenceIdentityParameters(identity: SequenceIdentity, parameters: MutableList<String>) {
  identity.next?.let { parameters.add("start with $it") }
  // An increment of 1 is left out; an increment of 5 writes "increment by 5".
  if (identity.increment != java.math.BigInteger.ONE) parameters.add("increment by ${identity.increment}")
  identity.min?.let { parameters.add("minvalue $it") }
  identity.max?.let { parameters.add("maxvalue $it") }
}
