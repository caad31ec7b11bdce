package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.families.ModNamingFamily

/**
 * Looks up a fixed name in whichever naming family it is given and returns the entry as a named
 * element, or null when the lookup yields null.
 */
class TableNameLookup(private val name: String) : (ModNamingFamily<*>) -> BasicModNamedElement? {
  override fun invoke(f: ModNamingFamily<*>): BasicModNamedElement? = f[name] as BasicModNamedElement?
}
