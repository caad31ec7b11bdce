/*
 * Builds the script that creates a Postgres-family view. produceCreate writes a "create [or
 * replace] view" header, then the view's stored source text, then any options. viewDefinition and
 * appendOptions are open hooks, so dialect subclasses can change the header or add trailing
 * clauses without reordering these steps.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.postgresbase.model.PgBaseView

open class PgBaseCreateView<T : PgBaseView>(context: ScriptingContext, element: T) : CreateView<T>(context, element), PgBaseOwnerAwareProducer {
  override val objectType: String get() = "table"

  override fun produceCreate() {
    newCoding {
      viewDefinition()
      withNewLines {
        +{ source(element.sourceText?.content) }
        appendOptions()
      }
    }
  }

  protected open fun viewDefinition() = sqlClause {
    +"create" + orReplace() + "view" + fqName()
    // the column list is written only when no column has a surrogate name
    if (element.columns.all { !it.isNameSurrogate }) {
      -"(" - element.columns.joined(", ") { +name(quote(it)) } - ")"
    }
    +"as"
  }

  /**
   * Does nothing here; an override's output goes after the source text, inside the same
   * withNewLines block.
   */
  protected open fun appendOptions() {}

  /**
   * The exists flag is ignored, so the same comment statement is produced either way.
   */
  override fun produceComment(exists: Boolean, comment: String?) { commentStatement("view", comment) }
}
