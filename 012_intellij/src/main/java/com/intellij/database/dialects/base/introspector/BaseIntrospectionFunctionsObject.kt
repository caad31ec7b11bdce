package com.intellij.database.dialects.base.introspector

import com.intellij.database.model.families.ModFamily
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.util.Version

/**
 * The introspection helpers as its callers name them (`BaseIntrospectionFunctions.toCompositeText(...)`).
 */
object BaseIntrospectionFunctions {
  /**
   * The JVM name keeps this apart from the extension below, which has the same JVM signature.
   */
  @JvmStatic
  @JvmName("toCompositeTextOf")
  fun toCompositeText(text: String, kind: CompositeText.Kind) = SimpleCompositeText(text, kind)

  @JvmStatic
  fun String.toCompositeText(kind: CompositeText.Kind) = SimpleCompositeText(this, kind)

  @JvmStatic
  fun setMajorVersionParameters(version: Version, min: Int, parameters: MutableMap<String, Any>) =
    com.intellij.database.dialects.base.introspector.setMajorVersionParameters(version, min, parameters)

  /**
   * v hands each family to the function it is given; the top-level cleanupFamilies does the rest.
   */
  inline fun cleanupFamilies(v: ((ModFamily<*>) -> Unit) -> Unit, action: () -> Unit) =
    com.intellij.database.dialects.base.introspector.cleanupFamilies(v, action)
}

/**
 * Marks the families' elements as waiting to be confirmed (the first half of [cleanupFamilies]).
 */
object BaseIntrospectionFunctionsCleanupFamiliesClosure : (ModFamily<*>) -> Unit {
  /**
   * Runs before the action: every element stays pending until the reading confirms it.
   */
  override fun invoke(family: ModFamily<*>) = family.markChildrenAsSyncPending()
}

/**
 * Removes the families' elements that were not confirmed (the second half of [cleanupFamilies]).
 */
object BaseIntrospectionFunctionsCleanupFamiliesClosure2 : (ModFamily<*>) -> Unit {
  /**
   * Runs after the action: an element the action did not confirm is removed from the model.
   */
  override fun invoke(family: ModFamily<*>) = family.removeSyncPendingChildren()
}

/**
 * [cleanupFamilies] for the families given.
 */
inline fun cleanupFamilies(vararg families: ModFamily<*>, action: () -> Unit) =
  cleanupFamilies({ f -> families.forEach(f) }, action)

/**
 * [cleanupFamilies] for the family the selector gives of each item.
 */
inline fun <T> cleanupFamilies(items: Iterable<T>, crossinline family: (T) -> ModFamily<*>, action: () -> Unit) =
  cleanupFamilies({ f -> items.forEach { f(family(it)) } }, action)
