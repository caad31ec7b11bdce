/*
 * Finishes every table's foreign-key family, which the foreign-key row closure marks sync-pending
 * but does not finish itself.
 */
package com.intellij.database.dialects.sybase.introspector

import com.intellij.database.dialects.sybase.model.AseModSchema

internal object SybaseIntrospectorAseSchemaRetrieverRetrieveForeignKeysClosure3 : (AseModSchema) -> Unit {
  override fun invoke(schema: AseModSchema) {
    schema.tables.forEach{
      it.foreignKeys.finish()
    }
  }
}
