/*
 * Produces the create script for a column of a Greenplum external table, reusing the generic
 * column behavior except that comments are reported as unsupported.
 */
package com.intellij.database.dialects.greenplum.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.greenplum.model.GPlumExternalTableColumn

class GPlumCreateExternalTableColumn(context: ScriptingContext, element: GPlumExternalTableColumn) :
  CreateLikeColumn<GPlumExternalTableColumn>(context, element) {
  override fun canComment() = UNSUPPORTED
}
