package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctions
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema
import com.intellij.database.script.CompositeText
import com.intellij.util.text.nullize

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverRetrieveViewSourcesClosure(
      private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, *>,
      private val schema: MysqlBaseModSchema
) : (MysqlBaseIntroQueries.View) -> Unit {
  
  /**
   * Views not already in the schema are ignored; a blank definition clears the source text instead
   * of storing empty text.
   */
  override fun invoke(t: MysqlBaseIntroQueries.View) {
    val view = schema.views[t.table_name]
    if (view != null) {
      val viewText = t.view_definition.nullize(nullizeSpaces = true)
      view.setSourceText(viewText?.let { BaseIntrospectionFunctions.toCompositeText(it, CompositeText.Kind.DECOMPILED_TEXT) })
      // A null definer clears any earlier value rather than keeping it.
      view.setDefiner(t.definer?.let { retriever.introspector.dbIntern(it) })
    }
  }
}
