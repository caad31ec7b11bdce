package com.intellij.database.dialects.base.introspector

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.families.NamingFamily

/**
 * Remembers the elements found by name while the rows of one query are applied (rows come grouped by their
 * parent, so the last one found is usually the next one asked for).
 */
class NameCache<T : BasicElement> {
  /**
   * The element its user found last (kept by the user itself).
   */
  var v: T? = null

  private var lastName: String? = null
  private var last: T? = null
  private val found = HashMap<String, T?>()

  /**
   * The element of the name in the family the provider gives (asked only on the first lookup of the name).
   */
  @Suppress("UNCHECKED_CAST")
  fun get(name: String?, family: () -> NamingFamily<*>?): T? {
    if (name == null) return null
    if (name == lastName) return last
    val element = if (found.containsKey(name)) found[name] else (family()?.get(name) as T?).also { found[name] = it }
    lastName = name
    last = element
    return element
  }
}

/**
 * Looks the name up in a family given later (null when the name or the element is missing).
 */
class NameCacheGetClosure(private val name: String?) : (NamingFamily<*>?) -> BasicElement? {
  override fun invoke(family: NamingFamily<*>?): BasicElement? = if (name == null) null else family?.get(name)
}
