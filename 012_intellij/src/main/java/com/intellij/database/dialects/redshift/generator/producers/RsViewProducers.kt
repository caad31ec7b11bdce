package com.intellij.database.dialects.redshift.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterView
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseCreateView
import com.intellij.database.dialects.redshift.model.RsView
import com.intellij.database.dialects.redshift.model.RsViewColumn
import com.intellij.database.model.ElementAlteration

/**
 * A late-binding view (not bound to the objects it reads) ends with "with no schema binding".
 */
class RsCreateView(context: ScriptingContext, element: RsView) : PgBaseCreateView<RsView>(context, element) {
  /**
   * Writes only the options clause. A view that is not boundless gets no options at all.
   */
  override fun appendOptions() {
    if (element.isBoundless) newCoding { +"with no schema binding" }
  }
}

/**
 * Adds nothing to the shared base, so changes to these views are scripted the same way as for the
 * base dialect.
 */
class RsAlterView(context: ScriptingContext, elements: ElementAlteration<out RsView>) : PgBaseAlterView<RsView>(context, elements)

/**
 * The columns of a view come with its query.
 */
class RsCreateViewColumn(context: ScriptingContext, element: RsViewColumn) : CreateLikeColumn<RsViewColumn>(context, element)
