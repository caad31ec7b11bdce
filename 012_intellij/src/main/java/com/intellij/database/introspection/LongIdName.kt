package com.intellij.database.introspection

/**
 * A row of an object's id and name.
 */
open class LongIdName {
  /**
   * An unfilled row has id 0 and name null.
   */
  @JvmField var id: Long = 0
  @JvmField var name: String? = null
}
