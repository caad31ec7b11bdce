/*
 * Builds the PostgreSQL drop statement for a user mapping, naming its user and foreign server.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.postgres.model.PgUserMapping

class PgDropUserMapping(context: ScriptingContext, element: PgUserMapping) : DropProducer<PgUserMapping>(context, element) {
  override fun produceDrop() {
    // A null user or script name reaches orError with the message user is unknown.
    newCoding {
      +"drop user mapping" + ifExists() + "for" + orError(element.user?.scr, "user is unknown")
      +"server" + name(element.foreignServer?.currentScopeName())
    }
  }
}
