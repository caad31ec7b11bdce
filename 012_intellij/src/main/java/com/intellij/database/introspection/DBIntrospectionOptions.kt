/*
 * Holds introspection settings that choose which sources to load, with equality, hash and text
 * form all based only on that choice.
 */
package com.intellij.database.introspection

import java.io.Serializable

data class DBIntrospectionOptions(
  val sources: SourceLoading = SourceLoading.NO_SOURCES
) : Serializable {
  override fun equals(other: Any?): Boolean =
    this === other || other is DBIntrospectionOptions && sources == other.sources

  override fun hashCode(): Int = sources.ordinal

  /**
   * For example, USER_SOURCES prints as "user_sources".
   */
  override fun toString(): String = sources.name.lowercase()

  enum class SourceLoading {
    NO_SOURCES,
    USER_SOURCES,
    USER_AND_SYSTEM_SOURCES,
  }
}
