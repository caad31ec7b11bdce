/*
 * Finds a routine by object id: invoking an instance on a family returns that family's element
 * with the stored id, or null.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.model.basic.BasicModIdentifiedElement
import com.intellij.database.model.families.ModIdentifyingFamily

class RoutineByIdFinder(val id: Long) : (ModIdentifyingFamily<*>) -> BasicModIdentifiedElement? {
  override fun invoke(tbl: ModIdentifyingFamily<*>): BasicModIdentifiedElement? = tbl.getByObjectId(id) as BasicModIdentifiedElement?
}
