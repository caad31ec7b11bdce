package com.intellij.database.introspection

/**
 * Gathers values by key into collections (of the kind given: lists keep the order of the values, sets drop repeats).
 */
class CollectionAggregator(private val newCollection: () -> MutableCollection<Any?>) {
  /**
   * LinkedHashMap keeps the keys in the order of their first value, and result exposes that order.
   */
  private val collections = LinkedHashMap<Any, MutableCollection<Any?>>()

  fun add(key: Any, value: Any?) {
    // A key's collection is made when its first value comes.
    collections.getOrPut(key, newCollection).add(value)
  }

  /**
   * The collection of each key, in the order the keys came.
   */
  val result: Map<Any, Collection<Any?>>
    get() = collections

  /**
   * The collection of the key, null when no value came for it.
   */
  @Suppress("UNCHECKED_CAST")
  fun <K : Any, V> get(key: K): V? = collections[key] as V?
}
