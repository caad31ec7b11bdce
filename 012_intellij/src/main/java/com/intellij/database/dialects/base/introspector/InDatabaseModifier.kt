/*
 * Adapts a function to ModelModifier over BasicModDatabase: perform passes the database to
 * modifier.
 */
package com.intellij.database.dialects.base.introspector

import com.intellij.database.model.ModelModifier
import com.intellij.database.model.basic.BasicModDatabase

private class InDatabaseModifier<E>(val modifier: (BasicModDatabase) -> Unit) : ModelModifier<BasicModDatabase> {
  @Throws(Throwable::class) override fun perform(it: BasicModDatabase) = modifier(it)
}
