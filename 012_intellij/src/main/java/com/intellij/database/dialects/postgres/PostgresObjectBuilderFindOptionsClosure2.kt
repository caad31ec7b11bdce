package com.intellij.database.dialects.postgres

/**
 * An option's value is kept as written.
 */
object PostgresObjectBuilderFindOptionsClosure2 : (String) -> String {
  /**
   * The value passes through unchanged, with no quoting or trimming.
   */
  override fun invoke(value: String): String = value
}
