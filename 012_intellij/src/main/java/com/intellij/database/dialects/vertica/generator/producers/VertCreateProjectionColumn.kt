/*
 * Vertica producer for projection columns that writes no create statement of its own: it only
 * emits comment statements of kind "column" and reports that the column cannot be created alone.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.vertica.model.VertProjectionColumn
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

class VertCreateProjectionColumn(
  context: ScriptingContext, element: VertProjectionColumn,
) : CreateProducer<VertProjectionColumn>(context, element) {

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(this, "column", comment)

  /**
   * Returning UNSUPPORTED means creating a projection column alone is reported as unavailable.
   */
  override fun canCreateAlone(): VersionedCapability<Boolean> = UNSUPPORTED
}
