package com.intellij.database.dialects.base.introspector

import com.intellij.database.model.basic.BasicModIdentifiedElement
import com.intellij.database.model.families.ModIdentifyingFamily

/**
 * The element last found by object id while the rows of one query are applied (the rows of one element come together).
 */
class IdCache {
  /**
   * The element of the id looked up last; null when none was found.
   */
  var v: BasicModIdentifiedElement? = null

  /**
   * The element of the id: the one kept when it has that id, else the one the block finds with the lookup of the id
   * (the block still sees the element kept before, which it may finish first).
   */
  fun get(id: Long, block: ((ModIdentifyingFamily<*>) -> BasicModIdentifiedElement?) -> BasicModIdentifiedElement?): BasicModIdentifiedElement? {
    // A hit skips the block. A miss replaces v, even with null, so a failed lookup runs the block
    // again on the next call with the same id.
    v?.let { if (it.objectId == id) return it }
    v = block(IdCacheGetClosure(id))
    return v
  }
}
