/*
 * Writes a routine's argument list: each argument's quoted name is followed by its data type
 * scripted through the signature's routine. From the second argument on, the separator goes to the
 * outer adapter before the entry. Each name is written with the adapter's blockStart flag forced
 * to true, and the old flag value is restored only if the flag is still true afterwards. An empty
 * argument list writes nothing.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.oracle.model.OraArgument

internal class ArgumentListBlock(
  private val outer: ScriptingContext.NewCodingAdapter,
  private val joined: Iterable<OraArgument>,
  private val sep: String,
  private val sourceOr: ScriptingContext.NewCodingAdapter,
  private val signature: CreateSignatureBlock
) : () -> Unit {
  override fun invoke() {
    with(sourceOr) {
      val itr = joined.iterator()
      if (itr.hasNext()) {
        val arg = itr.next()
        val firstBlock = ArgumentNameFirst(sourceOr, sourceOr.quote(arg))
        run {
          // the name opens a block; the old flag comes back only if nothing consumed the new one
          val exprBlockSaveStart = sourceOr.blockStart
          sourceOr.blockStart = true
          sourceOr - firstBlock
          if (sourceOr.blockStart) sourceOr.blockStart = exprBlockSaveStart
        }
        sourceOr + signature.routine.script(arg.dataType)
        // Only arguments after the first get the separator, so three arguments produce exactly two
        // separators.
        while (itr.hasNext()) {
          outer.noSpace()
          outer.appendSimple(sep)
          val nextArg = itr.next()
          val block = ArgumentNameRest(sourceOr, sourceOr.quote(nextArg))
          // Same blockStart save and restore as for the first name, so every name starts under the
          // same flag state.
          run {
            val exprBlockSaveStart = sourceOr.blockStart
            sourceOr.blockStart = true
            sourceOr - block
            if (sourceOr.blockStart) sourceOr.blockStart = exprBlockSaveStart
          }
          sourceOr + signature.routine.script(nextArg.dataType)
        }
      }
    }
  }
}
