/*
 * Emits a create sequence statement: options derived from the sequence identity are gathered into
 * a list first, then written one per indented line after the name.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.model.basic.BasicSequence

open class CreateSequence<T : BasicSequence>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  override fun produceCreate() {
    // Elements with a surrogate name produce no statement at all.
    if (element is BasicNamedElement && element.isNameSurrogate) return
    val parameters = mutableListOf<String>()
    gatherSequenceIdentityParameters(element, parameters)
    newCoding {
      +createOrReplace(ObjectKind.SEQUENCE) + "sequence" + ifNotExists(ObjectKind.SEQUENCE) + fqName()
      if (parameters.isNotEmpty()) {
        indenting { withNewLines(true) { parameters.forEach { +it } } }
      }
    }
  }

  protected open fun gatherSequenceIdentityParameters(sequence: T, parameters: MutableList<String>) {
    // Without an identity the list stays empty, so no option lines follow the name.
    sequence.sequenceIdentity?.let { gatherSequenceIdentityParameters(it, parameters) }
  }
}
