/*
 * Emits SQL fragments for constraints: an optional name prefix, the deferrability clause and a
 * resolved object reference.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicConstraint
import com.intellij.database.model.basic.BasicElement

fun ElementProducer<*>.addInnerConstraintNameAndIndent(constraint: BasicConstraint) {
  // Unnamed constraints get neither the prefix nor the extra indent.
  if (constraint.useName) {
    sqlClause {
      unaryPlus("constraint") +
      quote(constraint) +
      EOLN
      indent()
    }
  }
}

fun ElementProducer<*>.generateDeferrability(constraint: BasicConstraint) {
  sqlClause {
    indenting {
      makeDeferrability(constraint)?.let { +it }
    }
  }
}

fun makeDeferrability(constraint: BasicConstraint): String? = when {
  // A constraint that is not deferrable yields null, which adds nothing to the clause; deferrable
  // alone yields plain deferrable.
  !constraint.isDeferrable -> null
  constraint.isInitiallyDeferred -> "deferrable initially deferred"
  else -> "deferrable"
}

fun ScriptingContext.NewCodingAdapter.scriptResolved(obj: BasicElement?, name: String?) {
  // Without a resolved object, the bare name is scripted as plain text.
  if (obj != null) {
    +scr(obj)
  }
  else {
    +scr(name, plain = true)
  }
}
