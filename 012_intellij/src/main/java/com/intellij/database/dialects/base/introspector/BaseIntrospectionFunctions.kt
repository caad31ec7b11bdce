/*
 * Helpers shared by introspectors. They copy families to lists, drop elements whose object ids are
 * missing from an id set, and parse boolean text. They also fill query parameter maps with version
 * and mode flags, group consecutive items, and wrap a mark-pending and remove-pending cycle around
 * an action.
 */
package com.intellij.database.dialects.base.introspector

import com.google.common.collect.ImmutableList
import com.intellij.database.introspection.DBIntrospectionOptions
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModIdentifiedElement
import com.intellij.database.model.basic.BasicModSchema
import com.intellij.database.model.families.Family
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.families.ModIdentifyingFamily
import com.intellij.database.model.families.ModSingletonFamily
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.util.Version
import com.intellij.util.containers.JBIterable
import gnu.trove.TIntHashSet
import gnu.trove.TLongHashSet
import java.sql.Timestamp
import java.util.Collections
import java.util.Locale
import java.util.stream.Collectors
import kotlin.ranges.IntRange

@JvmField val AGES_AGO = Timestamp(139460400000)
@JvmField val DEFAULT_OPTIONS = DBIntrospectionOptions(DBIntrospectionOptions.SourceLoading.NO_SOURCES)

/**
 * Builds an immutable snapshot when the family has children and returns the empty list otherwise,
 * so later family changes don't show through.
 */
fun <E : BasicElement> Family<E>.toList() = if (hasChildren()) ImmutableList.builder<E>().addAll(this).build() else Collections.emptyList<E>()

fun BasicModSchema.derefAll() {
  // Intentionally left empty.
}

fun dropUnexistentObjects(family: ModSingletonFamily<out BasicModIdentifiedElement>, existentObjectIds: TLongHashSet) {
  // Drops the single element only when one is present and its id is absent from the set.
  family.get()?.takeIf { it -> !existentObjectIds.contains(it.objectId) }?.let(BasicModIdentifiedElement::drop)
}

fun dropUnexistentObjects(family: ModIdentifyingFamily<out BasicModIdentifiedElement>, existentObjectIds: TIntHashSet) {
  // This Int overload narrows each objectId to Int before the lookup.
  if (family.isEmpty()) return
  // All matches are collected before any drop, so the family isn't changed while it is streamed;
  // they are then dropped last to first.
  val elementsToDrop = family.stream()
    .filter { !existentObjectIds.contains(it.objectId.toInt()) }
    .collect(Collectors.toList())
  elementsToDrop.indices.reversed().forEach { elementsToDrop[it].drop() }
}

fun dropUnexistentObjects(family: ModIdentifyingFamily<out BasicModIdentifiedElement>, existentObjectIds: TLongHashSet) {
  if (family.isEmpty()) return
  val elementsToDrop = family.stream()
    .filter { !existentObjectIds.contains(it.objectId) }
    .collect(Collectors.toList())
  elementsToDrop.indices.reversed().forEach { elementsToDrop[it].drop() }
}

/**
 * Matching ignores case: "YES" or "+" gives true, while null or any other text, such as "on",
 * gives false.
 */
fun stringToBoolean(str: String?) = when (str?.toLowerCase(Locale.ROOT)) {
  "true", "yes", "1", "+" -> true
  else -> false
}

fun setMajorVersionParameters(version: Version, min: Int, parameters: MutableMap<String, Any>) {
  // Sets V<n> for each n from min up to the first version component. For example, 12.x with min 9
  // sets V9 through V12; nothing is set when the first component is below min.
  with(version.get(0)) { (min..this).forEach { parameters["V$it"] = true } }
}

fun setMajorMinorVersionParameters(version: Version,
                                   major: Int,
                                   minor: IntRange,
                                   parameters: MutableMap<String, Any>) {
  // Works on the truncateNegatives() result and returns early below major. For example, 11.2 with
  // major 11 and minor 0..3 sets V110, V111 and V112.
  version.truncateNegatives().also {
    if (it.less(intArrayOf(major))) return
    minor.forEach { min ->
      if (it.isOrGreater(*intArrayOf(major, min))) parameters["V$major$min"] = true
    }
  }
}

fun setOracleFastSlowModeParameters(fast: Boolean, parameters: MutableMap<String, Any>) {
  // Exactly one of FAST or SLOW is set, and CAT takes the string chosen by the same flag.
  parameters[if (fast) "FAST" else "SLOW"] = true
  parameters["CAT"] = if (fast) "sys.dba" else "sys.all"
}

/**
 * Splits the items before each one that GroupingFilter(areMates) selects, then folds each chunk:
 * make on its first item, combine on the rest. An empty chunk folds to null and is filtered out.
 */
fun <T, G> Iterable<T>.group(areMates: (T, T) -> Boolean,
                             make: (T) -> G,
                             combine: (G, T) -> G): Iterable<G> = JBIterable.from(this)
  .split(JBIterable.Split.BEFORE, GroupingFilter(areMates))
  .map { it.aggregate(make, combine) }
  .filterNotNull()

private fun <T, G> Iterable<T>.aggregate(make: (T) -> G, combine: (G, T) -> G) = this
  .fold<T, G?>(null) { r, a -> if (r == null) make(a) else combine(r, a) }

fun String.toCompositeText(kind: CompositeText.Kind) = SimpleCompositeText(this, kind)

/**
 * v must visit the same families both times; any child still pending after action is removed.
 */
inline fun cleanupFamilies(v: ((ModFamily<*>) -> Unit) -> Unit, action: () -> Unit) {
  v { it.markChildrenAsSyncPending() }
  action()
  v { it.removeSyncPendingChildren() }
}
