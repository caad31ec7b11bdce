/*
 * Applies a list of schema names to the root's schema family. Each name is created or reused; the
 * first name in the list becomes current, and if the family was empty beforehand it is also made
 * visible. The two cleanup closures bracket these updates.
 */
package com.intellij.database.dialects.clickhouse.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure2
import com.intellij.database.dialects.clickhouse.model.CHouseModRoot

internal class CHouseIntrospectorApplySchemasClosure(private val newSchemas: List<String>) : (CHouseModRoot) -> Unit {
  override fun invoke(root: CHouseModRoot) {
    val containers = root.schemas
    BaseIntrospectionFunctionsCleanupFamiliesClosure(containers)

    var isFirst = true
    // Captured before any createOrGet, so only the first population of an empty family sets
    // visibility.
    val empty = containers.isEmpty()

    newSchemas.forEach {
      containers.createOrGet(it).apply {
        if (isFirst) {
          isCurrent = true
          if (empty) isVisible = true
          isFirst = false
        }
      }
    }

    BaseIntrospectionFunctionsCleanupFamiliesClosure2(containers)
  }
}
