package com.intellij.database.dialects.base.generator

import com.intellij.database.script.CompositeText
import com.intellij.database.script.generator.ScriptingResult

class ScriptingResultImpl(
  override val statements: List<CompositeText>,
  override val statementDelimiter: String,
  override val statementDelimiterOwnsLine: Boolean,
) : ScriptingResult {
  /**
   * Printing the result gives the script property of ScriptingResult, not a list of the fields.
   */
  override fun toString(): String = script
}
