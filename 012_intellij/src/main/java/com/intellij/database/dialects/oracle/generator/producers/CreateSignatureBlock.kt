/*
 * Builds the signature part of a create statement for one routine, opening with "create" and the
 * routine's or-replace part. If the element has stored source text, that text is appended as is,
 * with its kind and error. Otherwise a header is built from the routine kind, qualified name,
 * incoming arguments and optional return type, and then ends with "as" and a missing-source error.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.incoming
import com.intellij.database.dialects.base.generator.producers.orReplace

internal class CreateSignatureBlock(val routine: OraCreateSingleRoutine) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(receiver: ScriptingContext.NewCodingAdapter) {
    with(receiver) {
      +"create" + routine.orReplace()

      val src = routine.element.sourceText
      if (src != null) {
        val s = src.content
        if (s != null) {
          receiver.appendSimple(s.text, s.kind, s.error)
        }
        else {
          // A source object whose content is null appends no text and only reports the error.
          receiver.error("missing source code")
        }
      }
      else {
        val header = +routine.element.routineKind.name.lowercase() + routine.fqName() - "("
        val args = routine.element.arguments
        val ne = args.incoming()
        // The same receiver serves as both adapters, and passing this block lets the argument list
        // script data types through the same routine.
        header - ArgumentListBlock(receiver, ne, ", ", receiver, this@CreateSignatureBlock) - ")"

        routine.element.returnArgument?.let { +"returns" + routine.script(it.dataType) }
        +"as" + MissingSourceError(receiver)
      }
    }
  }
}
