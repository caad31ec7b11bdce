/*
 * Adapts a function to ModelModifier over BasicModRoot: perform passes the root to modifier.
 */
package com.intellij.database.dialects.base.introspector

import com.intellij.database.model.ModelModifier
import com.intellij.database.model.basic.BasicModRoot

private class InModelModifier<E>(val modifier: (BasicModRoot) -> Unit) : ModelModifier<BasicModRoot> {
  @Throws(Throwable::class) override fun perform(root: BasicModRoot) = modifier(root)
}
