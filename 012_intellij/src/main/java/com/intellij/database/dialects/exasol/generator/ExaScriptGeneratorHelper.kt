/*
 * Maps Exasol model elements to the producer objects that write CREATE, DROP and ALTER statements,
 * and sets the Exasol script syntax that the shared generator consults. The base
 * ScriptGeneratorHelper calls one of the three factory methods for each element or alteration.
 * Each method tests the element's runtime type in a when and returns the matching Exa producer,
 * built with the same ScriptingContext. Anything it does not match goes to the base
 * implementation. The helper is a singleton object with no mutable state, so all calls share the
 * same fixed delimiter and keyword settings.
 */
package com.intellij.database.dialects.exasol.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.DropUnknown
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterConnection
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterDatabase
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterForeignKey
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterForeignTable
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterForeignTableColumn
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterKey
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterRole
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterRoutine
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterSchema
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterScript
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterTable
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterTableColumn
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterUser
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterView
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterViewColumn
import com.intellij.database.dialects.exasol.generator.producers.ExaAlterVirtualSchema
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateConnection
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateForeignKey
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateForeignTable
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateForeignTableColumn
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateKey
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateRole
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateRoutine
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateSchema
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateScript
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateTable
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateTableColumn
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateUser
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateView
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateViewColumn
import com.intellij.database.dialects.exasol.generator.producers.ExaCreateVirtualSchema
import com.intellij.database.dialects.exasol.generator.producers.ExaDropConnection
import com.intellij.database.dialects.exasol.generator.producers.ExaDropForeignKey
import com.intellij.database.dialects.exasol.generator.producers.ExaDropKey
import com.intellij.database.dialects.exasol.generator.producers.ExaDropRole
import com.intellij.database.dialects.exasol.generator.producers.ExaDropRoutine
import com.intellij.database.dialects.exasol.generator.producers.ExaDropSchema
import com.intellij.database.dialects.exasol.generator.producers.ExaDropScript
import com.intellij.database.dialects.exasol.generator.producers.ExaDropTable
import com.intellij.database.dialects.exasol.generator.producers.ExaDropTableColumn
import com.intellij.database.dialects.exasol.generator.producers.ExaDropUser
import com.intellij.database.dialects.exasol.generator.producers.ExaDropView
import com.intellij.database.dialects.exasol.generator.producers.ExaDropVirtualSchema
import com.intellij.database.dialects.exasol.model.ExaConnection
import com.intellij.database.dialects.exasol.model.ExaDatabase
import com.intellij.database.dialects.exasol.model.ExaForeignKey
import com.intellij.database.dialects.exasol.model.ExaForeignTable
import com.intellij.database.dialects.exasol.model.ExaForeignTableColumn
import com.intellij.database.dialects.exasol.model.ExaKey
import com.intellij.database.dialects.exasol.model.ExaRole
import com.intellij.database.dialects.exasol.model.ExaRoutine
import com.intellij.database.dialects.exasol.model.ExaSchema
import com.intellij.database.dialects.exasol.model.ExaScript
import com.intellij.database.dialects.exasol.model.ExaTable
import com.intellij.database.dialects.exasol.model.ExaTableColumn
import com.intellij.database.dialects.exasol.model.ExaUser
import com.intellij.database.dialects.exasol.model.ExaView
import com.intellij.database.dialects.exasol.model.ExaViewColumn
import com.intellij.database.dialects.exasol.model.ExaVirtualSchema
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement

/**
 * Singleton bound to Dbms.EXASOL through the base constructor; the overrides below are the only
 * dialect-specific behaviour it adds, and everything else comes from ScriptGeneratorHelper.
 */
object ExaScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.EXASOL) {
  /**
   * Object kinds the base generator may emit in a create-or-replace form; kinds not listed, such
   * as SCHEMA, USER or ROLE, are not offered that form by this helper.
   */
  override val supportsCreateOrReplace: Set<ObjectKind> = setOf(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.SCRIPT, ObjectKind.CONNECTION)
  /**
   * Only SCHEMA is listed for the if-not-exists form, so the other kinds are never offered that
   * guard by this helper.
   */
  override val supportsCreateIfNotExists: Set<ObjectKind> = setOf(ObjectKind.SCHEMA)
  /**
   * A slash rather than a semicolon separates statements; the owns-line flag set to true tells the
   * base generator that the delimiter takes a line of its own instead of trailing the statement
   * text.
   */
  override val statementDelimiterStr = "/"
  override val statementDelimiterOwnsLine = true

  /**
   * A missing comment becomes the bare word null rather than a quoted literal, while any non-null
   * text, even an empty string, goes through getSqlString; for example commentStr(null) yields the
   * four letters null as plain SQL, and commentStr("x") yields whatever getSqlString makes of x.
   */
  override fun commentStr(comment: String?): String = comment?.let { getSqlString(it) } ?: "null"

  /**
   * Branches are tried from top to bottom and the first type match wins, so if any of these model
   * classes extend one another the earlier entry decides; ExaVirtualSchema, for instance, is
   * tested before ExaSchema. Elements with no branch here, such as ExaDatabase, get whatever
   * producer the base helper builds.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is ExaScript -> ExaCreateScript(context, element)
    is ExaRoutine -> ExaCreateRoutine(context, element)
    is ExaUser -> ExaCreateUser(context, element)
    is ExaRole -> ExaCreateRole(context, element)
    is ExaConnection -> ExaCreateConnection(context, element)
    is ExaVirtualSchema -> ExaCreateVirtualSchema(context, element)
    is ExaSchema -> ExaCreateSchema(context, element)
    is ExaTable -> ExaCreateTable(context, element)
    is ExaTableColumn -> ExaCreateTableColumn(context, element)
    is ExaKey -> ExaCreateKey(context, element)
    is ExaForeignKey -> ExaCreateForeignKey(context, element)
    is ExaView -> ExaCreateView(context, element)
    is ExaViewColumn -> ExaCreateViewColumn(context, element)
    is ExaForeignTable -> ExaCreateForeignTable(context, element)
    is ExaForeignTableColumn -> ExaCreateForeignTableColumn(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * Foreign tables get the generic DropUnknown instead of an Exasol drop producer, and that branch
   * comes before ExaTable, so it is reached first whenever a foreign table would also match
   * ExaTable. View columns and foreign table columns have no branch here and fall through to the
   * base drop producer.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is ExaForeignTable -> DropUnknown(context, element)
    is ExaVirtualSchema -> ExaDropVirtualSchema(context, element)
    is ExaScript -> ExaDropScript(context, element)
    is ExaUser -> ExaDropUser(context, element)
    is ExaRole -> ExaDropRole(context, element)
    is ExaConnection -> ExaDropConnection(context, element)
    is ExaForeignKey -> ExaDropForeignKey(context, element)
    is ExaKey -> ExaDropKey(context, element)
    is ExaTableColumn -> ExaDropTableColumn(context, element)
    is ExaRoutine -> ExaDropRoutine(context, element)
    is ExaView -> ExaDropView(context, element)
    is ExaSchema -> ExaDropSchema(context, element)
    is ExaTable -> ExaDropTable(context, element)
    else -> super.createDropProducer(context, element)
  }

  /**
   * Dispatches on the alteration's source element; the smart-cast o is passed to cast so that the
   * ElementAlteration is retyped to the matched element class each Exa alter producer expects.
   * Foreign tables, foreign table columns and foreign keys are tested before tables, table columns
   * and keys, so those earlier branches win whenever a type would match both.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> = when (val o = elements.sourceElement) {
    is ExaDatabase -> ExaAlterDatabase(context, elements.cast(o))
    is ExaSchema -> ExaAlterSchema(context, elements.cast(o))
    is ExaVirtualSchema -> ExaAlterVirtualSchema(context, elements.cast(o))
    is ExaForeignTable -> ExaAlterForeignTable(context, elements.cast(o))
    is ExaForeignTableColumn -> ExaAlterForeignTableColumn(context, elements.cast(o))
    is ExaTable -> ExaAlterTable(context, elements.cast(o))
    is ExaTableColumn -> ExaAlterTableColumn(context, elements.cast(o))
    is ExaForeignKey -> ExaAlterForeignKey(context, elements.cast(o))
    is ExaKey -> ExaAlterKey(context, elements.cast(o))
    is ExaView -> ExaAlterView(context, elements.cast(o))
    is ExaViewColumn -> ExaAlterViewColumn(context, elements.cast(o))
    is ExaRoutine -> ExaAlterRoutine(context, elements.cast(o))
    is ExaScript -> ExaAlterScript(context, elements.cast(o))
    is ExaRole -> ExaAlterRole(context, elements.cast(o))
    is ExaUser -> ExaAlterUser(context, elements.cast(o))
    is ExaConnection -> ExaAlterConnection(context, elements.cast(o))
    else -> super.createAlterProducer(context, elements)
  }
}
