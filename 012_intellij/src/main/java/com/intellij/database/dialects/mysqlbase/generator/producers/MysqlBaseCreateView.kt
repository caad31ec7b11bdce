/*
 * Generates the create-view script for a view element, written as one coding block: "create", the
 * optional or-replace part, the definer clause, "view", mariaIfNotExists(), the qualified name,
 * "as", then the stored query text. Generation fails when the view has no source text.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.mysqlbase.generator.definer
import com.intellij.database.dialects.mysqlbase.generator.mariaIfNotExists
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView
import com.intellij.database.script.generator.ScriptingCapabilities

class MysqlBaseCreateView(context: ScriptingContext, element: MysqlBaseView) : CreateView<MysqlBaseView>(context, element) {
  override fun produceCreate() {
    newCoding {
      +"create" + orReplace() +
      definer(element.definer) + "view" + mariaIfNotExists() + fqName() + "as"
      // the view query is taken from the stored source text
      +{
        val src = element.sourceText?.content
        // appendSimple receives the text, kind and error of the stored source. If either
        // sourceText or its content is null, error() throws IllegalStateException, so no statement
        // is produced without a query body.
        if (src != null) appendSimple(src.text, src.kind, src.error) else error("missing source code")
      }
    }
  }

  /**
   * Comments on the view are reported as UNSUPPORTED.
   */
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
