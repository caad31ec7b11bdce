/*
 * Adds the check option clause to Postgres view creation.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgres.model.PgView
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateView
import com.intellij.database.model.properties.PgCheckOption

class PgCreateView(context: ScriptingContext, element: PgView) : PgGPlumBaseCreateView<PgView>(context, element) {
  override fun appendOptions() {
    // NONE writes nothing; any other value writes with, the enum constant's name in lower case,
    // then check option, as one SQL clause.
    if (element.checkOption == PgCheckOption.NONE) return
    sqlClause { +"with" + element.checkOption.name.lowercase() + "check option" }
  }
}
