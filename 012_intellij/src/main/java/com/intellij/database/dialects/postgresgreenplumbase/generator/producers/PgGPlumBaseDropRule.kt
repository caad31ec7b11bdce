/*
 * Produces the statement that drops a rule, followed by "on" and the table the rule is attached
 * to.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRule

class PgGPlumBaseDropRule(context: ScriptingContext, element: PgGPlumBaseRule) :
  DropProducer<PgGPlumBaseRule>(context, element) {
  override fun produceDrop() {
    // The table comes from element.likeTable in the current scope. When likeTable is null, name()
    // receives null.
    newCoding {
      +"drop rule" + ifExists() + nameScr() + "on" + name(element.likeTable?.currentScopeName()) + restrictCascade()
    }
  }
}
