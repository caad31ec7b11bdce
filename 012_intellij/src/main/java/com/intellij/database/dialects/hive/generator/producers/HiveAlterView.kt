/*
 * Generates Hive alter statements for a view. A comment change goes through hiveCommentStatement
 * with the view keyword and tblproperties. A rename emits alter view old name rename to new name,
 * and a query change redefines the view with its new source text.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.hivebase.model.HiveBaseView
import com.intellij.database.model.ElementAlteration

class HiveAlterView(context: ScriptingContext, elements: ElementAlteration<out HiveBaseView>) : AlterView<HiveBaseView>(context, elements) {
  override fun produceAlterComment() {
    hiveCommentStatement("view", "tblproperties")
  }

  override fun produceRename() {
    newCoding {
      +"alter view" + name(fromNameScr()) + "rename to" + name(toNameScr())
    }
  }

  override fun produceAlterQuery() {
    newCoding {
      +"alter view" + name(toNameScr()) + "as"
      // Takes the target view's source text; a null source text is passed on as null.
      source(to.sourceText?.content)
    }
  }
}
