/*
 * Emits a view's stored source text verbatim, or falls back to a `create view <name> as` header
 * followed by a missing-source error.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.model.basic.BasicView

open class CreateView<T : BasicView>(context: ScriptingContext, element: T) : CreateSourceAware<T>(context, element) {

  override fun produceCreate() {
    newCoding {
      // The cast is unchecked, so every view passed in is treated as source-aware.
      val str = (element as BasicSourceAware).sourceText
      if (str != null) {
        val content = str.content
        // Present source text with null content gives an error only, without any header.
        if (content != null) appendSimple(content.text, content.kind, content.error) else error("missing source code")
      }
      else {
        +"create view" +
        fqName() +
        "as" +
        { error("missing source code") }
      }
    }
  }

}
