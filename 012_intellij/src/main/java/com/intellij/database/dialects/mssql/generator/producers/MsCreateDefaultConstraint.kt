/*
 * Emits a standalone ALTER TABLE ... ADD DEFAULT ... FOR statement for a default constraint, but
 * only when the script locus is OUTSIDE. Comments are handled by msAlterComment.
 */
package com.intellij.database.dialects.mssql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateConstraint
import com.intellij.database.dialects.mssql.generator.msAlterComment
import com.intellij.database.dialects.mssql.model.MsDefaultConstraint
import com.intellij.database.script.generator.ScriptLocus

class MsCreateDefaultConstraint(context: ScriptingContext, element: MsDefaultConstraint) : CreateConstraint<MsDefaultConstraint>(context, element) {
  override fun produceCreate() {
    // At any other locus, produceCreate writes nothing.
    if (context.locus == ScriptLocus.OUTSIDE) {
      newCoding {
        alterTable(this) + EOLN
        indenting {
          +"add"
          // The constraint clause appears only when nameScr returns a name.
          nameScr()?.let { +"constraint" + it }
          +"default" + element.defaultExpression + "for" + element.colNames.joinToString()
        }
      }
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) {
    msAlterComment(exists, comment)
  }
}
