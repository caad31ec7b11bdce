/*
 * Resolves a required effect into the operations that produce it, using effects grouped by type,
 * then by object path, and paths expanded through the trie.
 */
package com.intellij.database.dialects.base.generator

import com.intellij.database.util.ObjectPath
import com.intellij.util.Function
import com.intellij.util.containers.JBIterable

internal class AbstractCodeGeneratorResolveInlinedForEachLambda1(
  private val effects: Map<Any?, Map<ObjectPath, Operation>>,
  private val trie: ObjectPathTrie,
) : Function<RequiredEffect, Iterable<Operation?>> {
  override fun `fun`(effect: RequiredEffect): Iterable<Operation?> {
    // An unknown type yields an empty sequence; expanded paths without an operation are dropped.
    val ops = effects[effect.type] ?: return JBIterable.empty()
    return ScenarioOperations.expand(effect, trie).mapNotNull { ops[it] }
  }
}
