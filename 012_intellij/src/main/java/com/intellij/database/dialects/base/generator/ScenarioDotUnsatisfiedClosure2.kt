package com.intellij.database.dialects.base.generator

import java.util.function.Predicate

/**
 * True for a requirement that the effects meet: every path it expands to has an effect of its type.
 */
internal class ScenarioDotUnsatisfiedClosure2(private val trie: ObjectPathTrie, private val satisfied: Set<Effect>) : Predicate<RequiredEffect> {
  /**
   * A children requirement with nothing below its target expands to no paths, so it counts as met.
   */
  override fun test(re: RequiredEffect): Boolean = ScenarioOperations.expand(re, trie).all { Effect(re.type, it) in satisfied }
}
