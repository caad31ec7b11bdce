/*
 * Finds a view by object id: invoking an instance on a family returns the element with that id, or
 * null.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.model.basic.BasicModIdentifiedElement
import com.intellij.database.model.families.ModIdentifyingFamily

class ViewByIdFinder(val id: Long) : (ModIdentifyingFamily<*>) -> BasicModIdentifiedElement? {
  override fun invoke(views: ModIdentifyingFamily<*>) : BasicModIdentifiedElement? = views.getByObjectId(id) as BasicModIdentifiedElement?
}
