package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.script.CompositeText
import com.intellij.openapi.util.Condition

/**
 * A fragment that only ends a statement: the source is written as one statement per run of fragments between them.
 */
internal object SourceAwareProducersGenerateSourceAwareUsingSourcesStatementsClosure : Condition<CompositeText.Fragment> {
  /**
   * Only fixed text that is a lone semicolon, whitespace aside, counts; a semicolon inside the
   * source text does not.
   */
  override fun value(fragment: CompositeText.Fragment): Boolean =
    fragment.kind == CompositeText.Kind.FIXED_TEXT && fragment.text.trim() == ";"
}
