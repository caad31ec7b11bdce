/*
 * Chooses, for the Redshift dialect, which script producer builds the create, drop or alter SQL
 * for a given model element. Each of the three factory methods tests the element's runtime type
 * against Redshift model classes and returns the matching Rs producer, passing the scripting
 * context through. Anything it does not match goes to the Postgres-base helper. For alterations
 * the choice rests on the alteration's source element, and the alteration is cast to that
 * element's type before the producer is built. The object keeps no state besides its set of kinds
 * that accept create-if-not-exists.
 */
package com.intellij.database.dialects.redshift.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.DropUnknown
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.postgresbase.generator.PgBaseScriptGeneratorHelper
import com.intellij.database.dialects.redshift.generator.producers.RsAlterExternalTable
import com.intellij.database.dialects.redshift.generator.producers.RsAlterExternalTableColumn
import com.intellij.database.dialects.redshift.generator.producers.RsAlterRoutine
import com.intellij.database.dialects.redshift.generator.producers.RsAlterUser
import com.intellij.database.dialects.redshift.generator.producers.RsAlterView
import com.intellij.database.dialects.redshift.generator.producers.RsCreateAggregate
import com.intellij.database.dialects.redshift.generator.producers.RsCreateExternalSchema
import com.intellij.database.dialects.redshift.generator.producers.RsCreateExternalTable
import com.intellij.database.dialects.redshift.generator.producers.RsCreateExternalTableColumn
import com.intellij.database.dialects.redshift.generator.producers.RsCreateRoutine
import com.intellij.database.dialects.redshift.generator.producers.RsCreateTable
import com.intellij.database.dialects.redshift.generator.producers.RsCreateTableColumn
import com.intellij.database.dialects.redshift.generator.producers.RsCreateUser
import com.intellij.database.dialects.redshift.generator.producers.RsCreateView
import com.intellij.database.dialects.redshift.generator.producers.RsCreateViewColumn
import com.intellij.database.dialects.redshift.generator.producers.RsDropExternalTable
import com.intellij.database.dialects.redshift.generator.producers.RsDropUser
import com.intellij.database.dialects.redshift.model.RsAggregate
import com.intellij.database.dialects.redshift.model.RsExternalSchema
import com.intellij.database.dialects.redshift.model.RsExternalTable
import com.intellij.database.dialects.redshift.model.RsExternalTableColumn
import com.intellij.database.dialects.redshift.model.RsRoutine
import com.intellij.database.dialects.redshift.model.RsTable
import com.intellij.database.dialects.redshift.model.RsTableColumn
import com.intellij.database.dialects.redshift.model.RsUser
import com.intellij.database.dialects.redshift.model.RsView
import com.intellij.database.dialects.redshift.model.RsViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement

object RedshiftScriptGeneratorHelper : PgBaseScriptGeneratorHelper(Dbms.REDSHIFT) {
  /**
   * Only tables are listed, so views, routines and every other kind are not marked as supporting
   * create-if-not-exists here.
   */
  override val supportsCreateIfNotExists: Set<ObjectKind> = setOf(ObjectKind.TABLE)

  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> {
    // A when takes the first branch whose type check matches, so for an element that is an
    // instance of several listed classes, the higher branch decides. External tables and external
    // table columns are tested above plain tables and table columns. Example: an RsView gets
    // RsCreateView, while an element of no listed type reaches super.createProducer.
    return when (element) {
      is RsRoutine -> RsCreateRoutine(context, element)
      is RsUser -> RsCreateUser(context, element)
      is RsExternalSchema -> RsCreateExternalSchema(context, element)
      is RsExternalTable -> RsCreateExternalTable(context, element)
      is RsTable -> RsCreateTable(context, element)
      is RsView -> RsCreateView(context, element)
      is RsAggregate -> RsCreateAggregate(context, element)
      is RsExternalTableColumn -> RsCreateExternalTableColumn(context, element)
      is RsTableColumn -> RsCreateTableColumn(context, element)
      is RsViewColumn -> RsCreateViewColumn(context, element)
      else -> super.createProducer(context, element)
    }
  }

  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> {
    // External table columns get DropUnknown rather than a Redshift-specific producer, users and
    // external tables get dedicated drop producers, and all other elements use the base logic.
    return when (element) {
      is RsExternalTableColumn -> DropUnknown(context, element)
      is RsUser -> RsDropUser(context, element)
      is RsExternalTable -> RsDropExternalTable(context, element)
      else -> super.createDropProducer(context, element)
    }
  }

  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> {
    // Dispatch looks only at the source element; if it is null, the let block is skipped and the
    // base helper handles the alteration. Because let is inline, each return inside it leaves
    // createAlterProducer itself. The else branch does nothing, so unmatched types also fall
    // through to the base call below. cast narrows the alteration's element type to that of el.
    elements.sourceElement?.let { el ->
      when (el) {
        is RsRoutine -> return RsAlterRoutine(context, elements.cast(el))
        is RsExternalTable -> return RsAlterExternalTable(context, elements.cast(el))
        is RsExternalTableColumn -> return RsAlterExternalTableColumn(context, elements.cast(el))
        is RsUser -> return RsAlterUser(context, elements.cast(el))
        is RsView -> return RsAlterView(context, elements.cast(el))
        else -> {}
      }
    }
    return super.createAlterProducer(context, elements)
  }
}
