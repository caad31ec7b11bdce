/*
 * Adds Oracle sequence clauses after the base identity parameters, in a fixed order: order, cycle,
 * and then the cache setting.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateSequence
import com.intellij.database.dialects.oracle.model.OraSequence

class OraCreateSequence(context: ScriptingContext, element: OraSequence) : CreateSequence<OraSequence>(context, element) {
  override fun canComment() = UNSUPPORTED

  override fun gatherSequenceIdentityParameters(sequence: OraSequence, parameters: MutableList<String>) {
    super.gatherSequenceIdentityParameters(sequence, parameters)
    if (sequence.isOrdered) parameters.add("order")
    if (sequence.isCycled) parameters.add("cycle")
    // A cache size of 20 adds "cache 20", a negative size adds "nocache", and zero adds neither
    // clause.
    if (sequence.cacheSize > 0) parameters.add("cache ${sequence.cacheSize}")
    if (sequence.cacheSize < 0) parameters.add("nocache")
  }
}
