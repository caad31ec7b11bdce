package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicCheck
import com.intellij.database.script.generator.ScriptLocus

open class CreateCheck<T : BasicCheck>(context: ScriptingContext, element: T) : CreateConstraint<T>(context, element) {
  override fun produceCreate() {
    newCoding {
      // Inside the table's or the column's statement the check is a clause of it; anywhere else it
      // is added by "alter table" of its own.
      if (context.locus == ScriptLocus.IN_TABLE || context.locus == ScriptLocus.IN_COLUMN) {
        addInnerConstraintNameAndIndent(element)
        +"check (" - element.predicate - ")"
        generateDeferrability(element)
      }
      else {
        alterTable(this)
        indenting {
          +"add"
          // An unnamed check is written as "add check (...)", and the DBMS names it.
          if (element.useName) {
            this + "constraint" + quote(element) + EOLN
            indent()
          }
          +"check (" - element.predicate - ")"
          generateDeferrability(element)
        }
      }
    }
  }
}
