/*
 * Maps HSQL model elements to the producer objects used to generate create, drop and alter scripts
 * for them. Each of the three factory methods checks the element's runtime type against a fixed
 * list of HSQL model classes. On a match it wraps the element in the corresponding HSQL producer,
 * passing the shared ScriptingContext along. Any element not in the list goes to the
 * ScriptGeneratorHelper implementation instead. The three lists differ, so an element type handled
 * here for one operation may be left to the base helper for another.
 */
package com.intellij.database.dialects.hsql.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterCheck
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterDatabase
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterForeignKey
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterIndex
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterKey
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterRoutine
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterSchema
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterSequence
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterSynonym
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterTable
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterTableColumn
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterTrigger
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterType
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterView
import com.intellij.database.dialects.hsql.generator.producers.HsqlAlterViewColumn
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateCheck
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateForeignKey
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateIndex
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateKey
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateRoutine
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateSchema
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateSequence
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateSynonym
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateTable
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateTableColumn
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateTrigger
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateView
import com.intellij.database.dialects.hsql.generator.producers.HsqlCreateViewColumn
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropCheck
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropDefType
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropForeignKey
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropIndex
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropKey
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropRoutine
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropSchema
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropSequence
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropSynonym
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropTable
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropTableColumn
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropTrigger
import com.intellij.database.dialects.hsql.generator.producers.HsqlDropView
import com.intellij.database.dialects.hsql.model.HsqlCheck
import com.intellij.database.dialects.hsql.model.HsqlDatabase
import com.intellij.database.dialects.hsql.model.HsqlDefType
import com.intellij.database.dialects.hsql.model.HsqlForeignKey
import com.intellij.database.dialects.hsql.model.HsqlIndex
import com.intellij.database.dialects.hsql.model.HsqlKey
import com.intellij.database.dialects.hsql.model.HsqlRoutine
import com.intellij.database.dialects.hsql.model.HsqlSchema
import com.intellij.database.dialects.hsql.model.HsqlSequence
import com.intellij.database.dialects.hsql.model.HsqlSynonym
import com.intellij.database.dialects.hsql.model.HsqlTable
import com.intellij.database.dialects.hsql.model.HsqlTableColumn
import com.intellij.database.dialects.hsql.model.HsqlTrigger
import com.intellij.database.dialects.hsql.model.HsqlView
import com.intellij.database.dialects.hsql.model.HsqlViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement

/**
 * Declared as a singleton object, so one instance serves every call. Dbms.HSQL is handed to the
 * base constructor. The object keeps no fields of its own, so its three methods do not depend on
 * each other and can be called in any order.
 */
object HsqlScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.HSQL) {
  /**
   * Covers thirteen element types. There is no branch for HsqlDatabase or HsqlDefType, so those
   * reach the base createProducer. A when takes the first matching branch, so if an element were
   * an instance of two listed classes, the earlier branch would decide; reordering the branches
   * can therefore change which producer is built. Each producer receives the element already
   * smart-cast to its HSQL type.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> =
    when (element) {
      is HsqlSchema -> HsqlCreateSchema(context, element)
      is HsqlSequence -> HsqlCreateSequence(context, element)
      is HsqlSynonym -> HsqlCreateSynonym(context, element)
      is HsqlTable -> HsqlCreateTable(context, element)
      is HsqlView -> HsqlCreateView(context, element)
      is HsqlRoutine -> HsqlCreateRoutine(context, element)
      is HsqlTableColumn -> HsqlCreateTableColumn(context, element)
      is HsqlViewColumn -> HsqlCreateViewColumn(context, element)
      is HsqlIndex -> HsqlCreateIndex(context, element)
      is HsqlKey -> HsqlCreateKey(context, element)
      is HsqlForeignKey -> HsqlCreateForeignKey(context, element)
      is HsqlCheck -> HsqlCreateCheck(context, element)
      is HsqlTrigger -> HsqlCreateTrigger(context, element)
      else -> super.createProducer(context, element)
    }

  /**
   * Also covers thirteen types, but a different set. HsqlDefType gets a drop producer here, while
   * HsqlViewColumn and HsqlDatabase have no branch, so dropping either is left to the base
   * createDropProducer. The branch order differs from createProducer, and again only the first
   * match counts.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> =
    when (element) {
      is HsqlSchema -> HsqlDropSchema(context, element)
      is HsqlTable -> HsqlDropTable(context, element)
      is HsqlTableColumn -> HsqlDropTableColumn(context, element)
      is HsqlKey -> HsqlDropKey(context, element)
      is HsqlForeignKey -> HsqlDropForeignKey(context, element)
      is HsqlCheck -> HsqlDropCheck(context, element)
      is HsqlIndex -> HsqlDropIndex(context, element)
      is HsqlSequence -> HsqlDropSequence(context, element)
      is HsqlTrigger -> HsqlDropTrigger(context, element)
      is HsqlView -> HsqlDropView(context, element)
      is HsqlRoutine -> HsqlDropRoutine(context, element)
      is HsqlSynonym -> HsqlDropSynonym(context, element)
      is HsqlDefType -> HsqlDropDefType(context, element)
      else -> super.createDropProducer(context, element)
    }

  /**
   * Dispatches on the alteration's sourceElement and covers fifteen types; it is the only list
   * here that includes HsqlDatabase. cast narrows the untyped ElementAlteration to one typed for
   * the smart-cast element, so each HsqlAlter producer receives an alteration of its own element
   * type. The else branch hands the original alteration to the base createAlterProducer without
   * casting it.
   */
  override fun createAlterProducer(context: ScriptingContext, @Suppress("UNCHECKED_CAST") elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is HsqlDatabase -> HsqlAlterDatabase(context, cast(elements, element))
      is HsqlSchema -> HsqlAlterSchema(context, cast(elements, element))
      is HsqlTable -> HsqlAlterTable(context, cast(elements, element))
      is HsqlSequence -> HsqlAlterSequence(context, cast(elements, element))
      is HsqlTableColumn -> HsqlAlterTableColumn(context, cast(elements, element))
      is HsqlViewColumn -> HsqlAlterViewColumn(context, cast(elements, element))
      is HsqlIndex -> HsqlAlterIndex(context, cast(elements, element))
      is HsqlKey -> HsqlAlterKey(context, cast(elements, element))
      is HsqlForeignKey -> HsqlAlterForeignKey(context, cast(elements, element))
      is HsqlCheck -> HsqlAlterCheck(context, cast(elements, element))
      is HsqlView -> HsqlAlterView(context, cast(elements, element))
      is HsqlRoutine -> HsqlAlterRoutine(context, cast(elements, element))
      is HsqlDefType -> HsqlAlterType(context, cast(elements, element))
      is HsqlSynonym -> HsqlAlterSynonym(context, cast(elements, element))
      is HsqlTrigger -> HsqlAlterTrigger(context, cast(elements, element))
      else -> super.createAlterProducer(context, elements)
    }
}
