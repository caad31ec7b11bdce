package com.intellij.database.dialects.base.introspector

import com.intellij.database.model.basic.BasicModIdentifiedElement
import com.intellij.database.model.families.ModIdentifyingFamily

/**
 * Finds the element of the object id in a family; null when the family has none with it.
 */
class IdCacheGetClosure(private val id: Long) : (ModIdentifyingFamily<*>) -> BasicModIdentifiedElement? {
  /**
   * Casting to the nullable type keeps null, so an id missing from the family gives null instead
   * of throwing.
   */
  override fun invoke(family: ModIdentifyingFamily<*>): BasicModIdentifiedElement? = family.getByObjectId(id) as BasicModIdentifiedElement?
}
