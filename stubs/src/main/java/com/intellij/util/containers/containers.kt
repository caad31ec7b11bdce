// Stand-in for the host IDE's platform: Kotlin helpers on collections and maps.
@file:JvmName("ContainersKt")
package com.intellij.util.containers

/** The collection is null or holds nothing. */
fun <T> Collection<T>?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

/** Adds the value to the list under the key (made when the key has none). */
fun <K, V> MutableMap<K, MutableList<V>>.putValue(key: K, value: V) {
  getOrPut(key) { ArrayList() }.add(value)
}
