package com.intellij.database.dialects.redshift.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateOther
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseCreateFunction
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.postgresbase.generator.producers.mapToDefinitions
import com.intellij.database.dialects.postgresbase.generator.producers.routineKind
import com.intellij.database.dialects.redshift.model.RsAggregate
import com.intellij.database.dialects.redshift.model.RsRoutine
import com.intellij.database.model.ElementAlteration

/**
 * A function or procedure, created as PostgreSQL creates one.
 */
class RsCreateRoutine(context: ScriptingContext, element: RsRoutine) : PgBaseCreateFunction(context, element)

/**
 * Redshift has no statement that creates an aggregate: its script is an error.
 */
class RsCreateAggregate(context: ScriptingContext, element: RsAggregate) : CreateOther<RsAggregate>(context, element)

/**
 * A changed body or signature is written by "create or replace"; a rename by "alter function f(args) rename to g".
 */
class RsAlterRoutine(context: ScriptingContext, elements: ElementAlteration<out RsRoutine>) : AlterRoutine<RsRoutine>(context, elements) {
  override fun canRename() = SUPPORTED

  /**
   * A changed definition is written again with create or replace rather than altered in place.
   */
  override fun produceAlterDefinition() {
    produceCreateOrReplace(false)
  }

  override fun produceRename() {
    newCoding {
      +"alter" + routineKind(element) + fqFromName() - "(" - mapToDefinitions(element.arguments, false, false).joinToString() - ")"
      +"rename to" + name(toNameScr())
    }
  }
}
