package com.intellij.database.dialects.base.introspector

import com.intellij.openapi.util.Condition

/**
 * Holds for an item that starts a new group: the first one, and each that is not a mate of the one before it.
 */
class GroupingFilter<T>(private val areMates: (T, T) -> Boolean) : Condition<T> {
  private var started = false
  private var previous: T? = null

  override fun value(t: T): Boolean {
    // Previous is only cast after the first item, so it then holds a real item, which may be null
    // when T allows it.
    @Suppress("UNCHECKED_CAST")
    val starts = !started || !areMates(previous as T, t)
    started = true
    previous = t
    return starts
  }
}
