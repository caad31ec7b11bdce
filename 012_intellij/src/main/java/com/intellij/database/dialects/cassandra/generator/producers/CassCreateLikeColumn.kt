package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.cassandra.model.CassLikeColumn
import com.intellij.database.dialects.cassandra.model.CassTableColumn
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * A column is its type, "static" for a static column; columns have no defaults, nullability or comments.
 */
class CassCreateLikeColumn(context: ScriptingContext, element: CassLikeColumn) : CreateLikeColumn<CassLikeColumn>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * Only table columns can be static. For other kinds the cast gives null and the general
   * specification is written unchanged.
   */
  override fun makeNormalColumnSpecification(): String? =
    generalColumnSpecification() + if ((element as? CassTableColumn)?.isStaticColumn == true) " static" else ""
}
