package com.intellij.database.dialects.base.introspector

import com.intellij.database.model.basic.BasicElement
import gnu.trove.TLongObjectHashMap

/**
 * Remembers the elements found by object id while the rows of one query are applied.
 */
class IdCache<T : BasicElement> {
  private val found = TLongObjectHashMap<T?>()
  private val missing = gnu.trove.TLongHashSet()

  /**
   * The element of the id that the finder gives (asked only on the first lookup of the id).
   */
  fun get(id: Long, finder: (Long) -> T?): T? {
    found.get(id)?.let { return it }
    if (missing.contains(id)) return null
    val element = finder(id)
    if (element != null) found.put(id, element) else missing.add(id)
    return element
  }
}
