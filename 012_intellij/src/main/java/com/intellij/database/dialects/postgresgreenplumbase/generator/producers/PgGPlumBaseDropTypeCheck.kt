/*
 * Drops a check constraint from a domain, emitting two lines. The first is "alter domain" with the
 * parent domain's name. The second is "drop constraint" with the check itself.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeCheck

class PgGPlumBaseDropTypeCheck(context: ScriptingContext, element: PgGPlumBaseDefTypeCheck) : DropProducer<PgGPlumBaseDefTypeCheck>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"alter domain" + orError(element.parent?.currentScopeName())
      +"drop constraint" + ifExists() + scr(element) + restrictCascade()
    }
  }
}
