/*
 * Vertica table-column producer built on the create-like column base; it maps auto-increment
 * columns to "identity" and reports comments as unsupported.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.vertica.model.VertTableColumn
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

class VertCreateTableColumn(context: ScriptingContext, element: VertTableColumn)
  : CreateLikeColumn<VertTableColumn>(context, element) {

  override fun makeColumnSpecification(): String? {
    // An auto-increment column gets "identity" as its whole specification instead of the base one.
    if (element.isAutoInc) {
      return "identity";
    }

    return super.makeColumnSpecification();
  }

  override fun canComment(): VersionedCapability<Boolean> = UNSUPPORTED
}
