/*
 * Generates the create statement for a Vertica view from its stored source text, choosing between
 * the bare source and a full create or replace view header; comments use the view form of
 * commentStatement.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.vertica.model.VertView

internal class VertCreateView(context : ScriptingContext, element : VertView) : CreateView<VertView>(context, element) {
  override fun produceCreate() {
    // May be null; the non-system branch still passes it to source.
    val code = element.sourceText?.content
    newCoding {
      // views of system schemas are written out as their stored source only
      if (code != null && element.schema?.isSystem == true) {
        + { source(code) }
      }
      else {
        + "create" + orReplace() + "view" + fqName() + "as"
        + { source(code) }
      }
    }
  }

  override fun produceComment(exists : Boolean, comment : String?) {
    commentStatement("view", comment)
  }
}
