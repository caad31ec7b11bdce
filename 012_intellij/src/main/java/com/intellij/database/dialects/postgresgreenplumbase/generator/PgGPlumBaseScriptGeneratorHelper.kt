/*
 * Maps database model elements to the producer objects that build create, alter, drop and truncate
 * statements for the PgGPlumBase model types, adding to PgBaseScriptGeneratorHelper. Each of the
 * four overrides gets a ScriptingContext and an element, or an alteration, and picks a producer by
 * testing the element's runtime class in a fixed order. The first matching branch builds a
 * PgGPlumBase producer around the same context and element. Elements that match no branch go to
 * the parent helper, except in truncate, which falls back to a plain TruncateProducer. The helper
 * keeps no state of its own, so calls may come in any order.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.TruncateProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.postgresbase.generator.PgBaseScriptGeneratorHelper
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterAggregate
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterCheck
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterDefType
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterDefTypeAttribute
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterDefTypeCheck
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterExtension
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterForeignKey
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterIndex
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterKey
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterLocalTableColumn
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterOperator
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterRole
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterRoutine
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterRule
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterSequence
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterTable
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterTrigger
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterViewColumn
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateAggregate
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateCheck
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateDefType
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateDefTypeAttribute
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateDefTypeCheck
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateExtension
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateForeignKey
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateIndex
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateLocalTableColumn
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateOperator
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateRole
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateRoutine
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateRule
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateSequence
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateTable
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateTrigger
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateView
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateViewColumn
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseDropAggregate
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseDropDefType
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseDropExtension
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseDropIndex
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseDropOperator
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseDropRole
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseDropRule
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseDropSequence
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseDropTrigger
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseDropTypeCheck
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseTruncateTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseAggregate
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseCheck
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeAttribute
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeCheck
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseExtension
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseForeignKey
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseIndex
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseKey
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLocalTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLocalTableColumn
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseOperator
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRole
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoutine
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRule
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTrigger
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseView
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement

/**
 * The class is abstract, so a concrete subclass must supply the Dbms, which is passed unchanged to
 * PgBaseScriptGeneratorHelper. Dispatch that the four overrides do not handle stays with the
 * parent, so a maintainer adding a model type must decide whether its producer belongs here or in
 * the parent.
 */
abstract class PgGPlumBaseScriptGeneratorHelper(dbms: Dbms): PgBaseScriptGeneratorHelper(dbms) {
  /**
   * Returns the producer that writes the statement creating the given element. Eighteen model
   * types get a PgGPlumBase create producer; any other element, including one that is null-free
   * but of an unlisted class, falls through to the parent's createProducer.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> {
    // Kotlin evaluates the branches top to bottom and takes the first whose is-check passes. If
    // one of these model types extends another, the earlier branch wins, so a subtype needs its
    // own branch above its supertype. For example, a PgGPlumBaseTable matches the Table branch
    // before the LocalTableColumn or Trigger checks are reached. The matched element is
    // smart-cast, so each constructor receives the concrete model type.
    return when (element) {
      is PgGPlumBaseRoutine -> PgGPlumBaseCreateRoutine(context, element)
      is PgGPlumBaseView -> PgGPlumBaseCreateView(context, element)
      is PgGPlumBaseRole -> PgGPlumBaseCreateRole(context, element)
      is PgGPlumBaseDefType -> PgGPlumBaseCreateDefType(context, element)
      is PgGPlumBaseDefTypeCheck -> PgGPlumBaseCreateDefTypeCheck(context, element)
      is PgGPlumBaseDefTypeAttribute -> PgGPlumBaseCreateDefTypeAttribute(context, element)
      is PgGPlumBaseOperator -> PgGPlumBaseCreateOperator(context, element)
      is PgGPlumBaseTable -> PgGPlumBaseCreateTable(context, element)
      is PgGPlumBaseIndex -> PgGPlumBaseCreateIndex(context, element)
      is PgGPlumBaseForeignKey -> PgGPlumBaseCreateForeignKey(context, element)
      is PgGPlumBaseCheck -> PgGPlumBaseCreateCheck(context, element)
      is PgGPlumBaseLocalTableColumn -> PgGPlumBaseCreateLocalTableColumn(context, element)
      is PgGPlumBaseViewColumn -> PgGPlumBaseCreateViewColumn(context, element)
      is PgGPlumBaseTrigger -> PgGPlumBaseCreateTrigger(context, element)
      is PgGPlumBaseRule -> PgGPlumBaseCreateRule(context, element)
      is PgGPlumBaseSequence -> PgGPlumBaseCreateSequence(context, element)
      is PgGPlumBaseAggregate -> PgGPlumBaseCreateAggregate(context, element)
      is PgGPlumBaseExtension -> PgGPlumBaseCreateExtension(context, element)
      else -> super.createProducer(context, element)
    }
  }

  /**
   * Returns the producer that turns an ElementAlteration into alter statements. The choice rests
   * only on the alteration's source element, so the target side is assumed to be of a compatible
   * class. Eighteen types are handled here. Views have no branch, so a PgGPlumBaseView alteration
   * is handled by the parent unless a listed type catches it first.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> {
    // The match is on sourceElement, bound once to a local so that each branch can smart-cast it.
    // The alteration is passed through cast, which is given the matched element, so the producer
    // receives it typed to the class the branch selected. PgGPlumBaseKey is tested before
    // PgGPlumBaseForeignKey, so an element that is both takes the Key branch.
    return when (val element = elements.sourceElement) {
      is PgGPlumBaseSequence -> PgGPlumBaseAlterSequence(context, elements.cast(element))
      is PgGPlumBaseDefType -> PgGPlumBaseAlterDefType(context, elements.cast(element))
      is PgGPlumBaseDefTypeCheck -> PgGPlumBaseAlterDefTypeCheck(context, elements.cast(element))
      is PgGPlumBaseDefTypeAttribute -> PgGPlumBaseAlterDefTypeAttribute(context, elements.cast(element))
      is PgGPlumBaseCheck -> PgGPlumBaseAlterCheck(context, elements.cast(element))
      is PgGPlumBaseKey -> PgGPlumBaseAlterKey(context, elements.cast(element))
      is PgGPlumBaseForeignKey -> PgGPlumBaseAlterForeignKey(context, elements.cast(element))
      is PgGPlumBaseIndex -> PgGPlumBaseAlterIndex(context, elements.cast(element))
      is PgGPlumBaseRule -> PgGPlumBaseAlterRule(context, elements.cast(element))
      is PgGPlumBaseTrigger -> PgGPlumBaseAlterTrigger(context, elements.cast(element))
      is PgGPlumBaseViewColumn -> PgGPlumBaseAlterViewColumn(context, elements.cast(element))
      is PgGPlumBaseRoutine -> PgGPlumBaseAlterRoutine(context, elements.cast(element))
      is PgGPlumBaseRole -> PgGPlumBaseAlterRole(context, elements.cast(element))
      is PgGPlumBaseOperator -> PgGPlumBaseAlterOperator(context, elements.cast(element))
      is PgGPlumBaseAggregate -> PgGPlumBaseAlterAggregate(context, elements.cast(element))
      is PgGPlumBaseTable -> PgGPlumBaseAlterTable(context, elements.cast(element))
      is PgGPlumBaseLocalTableColumn -> PgGPlumBaseAlterLocalTableColumn(context, elements.cast(element))
      is PgGPlumBaseExtension -> PgGPlumBaseAlterExtension(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }
  }

  /**
   * Returns the producer for the statement that removes the element. Only ten types are listed,
   * fewer than for create and alter. Tables, views, columns, checks, keys, foreign keys and
   * routines therefore reach the parent's createDropProducer, which then decides how they are
   * dropped.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> {
    // As in the other overrides, the first matching is-check wins. PgGPlumBaseDefTypeCheck is
    // tested after PgGPlumBaseDefType, so if the check type extends the type class, the DefType
    // branch takes it. Any element that is none of the ten listed types goes to super.
    return when (element) {
      is PgGPlumBaseRole -> PgGPlumBaseDropRole(context, element)
      is PgGPlumBaseOperator -> PgGPlumBaseDropOperator(context, element)
      is PgGPlumBaseRule -> PgGPlumBaseDropRule(context, element)
      is PgGPlumBaseDefType -> PgGPlumBaseDropDefType(context, element)
      is PgGPlumBaseDefTypeCheck -> PgGPlumBaseDropTypeCheck(context, element)
      is PgGPlumBaseIndex -> PgGPlumBaseDropIndex(context, element)
      is PgGPlumBaseTrigger -> PgGPlumBaseDropTrigger(context, element)
      is PgGPlumBaseSequence -> PgGPlumBaseDropSequence(context, element)
      is PgGPlumBaseAggregate -> PgGPlumBaseDropAggregate(context, element)
      is PgGPlumBaseExtension -> PgGPlumBaseDropExtension(context, element)
      else -> super.createDropProducer(context, element)
    }
  }

  /**
   * Returns the producer for emptying the element's data. Unlike the other three overrides, it
   * never calls the parent's createTruncateProducer, so no override in PgBaseScriptGeneratorHelper
   * is consulted for truncation.
   */
  override fun createTruncateProducer(context: ScriptingContext, element: BasicElement): TruncateProducer<*> {
    // Only a PgGPlumBaseLocalTable gets the PgGPlumBase truncate producer. Every other element,
    // including any table type that is not a PgGPlumBaseLocalTable, gets a base TruncateProducer
    // built directly with the same context and element.
    return if (element is PgGPlumBaseLocalTable) PgGPlumBaseTruncateTable(context, element) else TruncateProducer(context, element)
  }
}
