/*
 * Maps each Vertica model element to the producer that writes its create, drop or alter script,
 * and passes any other element kind to the base helper. All three factories dispatch on the
 * element's runtime type with a when, and the first matching branch wins. Branch order therefore
 * matters only if one model object matches more than one listed type. Alterations dispatch on
 * their source element, and the alteration is narrowed through cast before the producer is built.
 * Each Vertica producer built here receives the caller's scripting context unchanged, and the
 * helper itself holds no state.
 */
package com.intellij.database.dialects.vertica.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.vertica.generator.producers.VertAlterArgument
import com.intellij.database.dialects.vertica.generator.producers.VertAlterCheck
import com.intellij.database.dialects.vertica.generator.producers.VertAlterForeignKey
import com.intellij.database.dialects.vertica.generator.producers.VertAlterKey
import com.intellij.database.dialects.vertica.generator.producers.VertAlterProjection
import com.intellij.database.dialects.vertica.generator.producers.VertAlterProjectionColumn
import com.intellij.database.dialects.vertica.generator.producers.VertAlterRole
import com.intellij.database.dialects.vertica.generator.producers.VertAlterRoutine
import com.intellij.database.dialects.vertica.generator.producers.VertAlterSchema
import com.intellij.database.dialects.vertica.generator.producers.VertAlterSequence
import com.intellij.database.dialects.vertica.generator.producers.VertAlterTable
import com.intellij.database.dialects.vertica.generator.producers.VertAlterTableColumn
import com.intellij.database.dialects.vertica.generator.producers.VertAlterTextIndex
import com.intellij.database.dialects.vertica.generator.producers.VertAlterUser
import com.intellij.database.dialects.vertica.generator.producers.VertAlterView
import com.intellij.database.dialects.vertica.generator.producers.VertAlterViewColumn
import com.intellij.database.dialects.vertica.generator.producers.VertCreateCheck
import com.intellij.database.dialects.vertica.generator.producers.VertCreateForeignKey
import com.intellij.database.dialects.vertica.generator.producers.VertCreateKey
import com.intellij.database.dialects.vertica.generator.producers.VertCreateProjection
import com.intellij.database.dialects.vertica.generator.producers.VertCreateProjectionColumn
import com.intellij.database.dialects.vertica.generator.producers.VertCreateRole
import com.intellij.database.dialects.vertica.generator.producers.VertCreateRoutine
import com.intellij.database.dialects.vertica.generator.producers.VertCreateSchema
import com.intellij.database.dialects.vertica.generator.producers.VertCreateSequence
import com.intellij.database.dialects.vertica.generator.producers.VertCreateTable
import com.intellij.database.dialects.vertica.generator.producers.VertCreateTableColumn
import com.intellij.database.dialects.vertica.generator.producers.VertCreateTextIndex
import com.intellij.database.dialects.vertica.generator.producers.VertCreateUser
import com.intellij.database.dialects.vertica.generator.producers.VertCreateView
import com.intellij.database.dialects.vertica.generator.producers.VertCreateViewColumn
import com.intellij.database.dialects.vertica.generator.producers.VertDropCheck
import com.intellij.database.dialects.vertica.generator.producers.VertDropForeignKey
import com.intellij.database.dialects.vertica.generator.producers.VertDropKey
import com.intellij.database.dialects.vertica.generator.producers.VertDropProjection
import com.intellij.database.dialects.vertica.generator.producers.VertDropProjectionColumn
import com.intellij.database.dialects.vertica.generator.producers.VertDropRole
import com.intellij.database.dialects.vertica.generator.producers.VertDropRoutine
import com.intellij.database.dialects.vertica.generator.producers.VertDropSchema
import com.intellij.database.dialects.vertica.generator.producers.VertDropSequence
import com.intellij.database.dialects.vertica.generator.producers.VertDropTable
import com.intellij.database.dialects.vertica.generator.producers.VertDropTableColumn
import com.intellij.database.dialects.vertica.generator.producers.VertDropTextIndex
import com.intellij.database.dialects.vertica.generator.producers.VertDropUser
import com.intellij.database.dialects.vertica.generator.producers.VertDropView
import com.intellij.database.dialects.vertica.generator.producers.VertDropViewColumn
import com.intellij.database.dialects.vertica.model.VertArgument
import com.intellij.database.dialects.vertica.model.VertCheck
import com.intellij.database.dialects.vertica.model.VertForeignKey
import com.intellij.database.dialects.vertica.model.VertIndex
import com.intellij.database.dialects.vertica.model.VertKey
import com.intellij.database.dialects.vertica.model.VertProjection
import com.intellij.database.dialects.vertica.model.VertProjectionColumn
import com.intellij.database.dialects.vertica.model.VertRole
import com.intellij.database.dialects.vertica.model.VertRoutine
import com.intellij.database.dialects.vertica.model.VertSchema
import com.intellij.database.dialects.vertica.model.VertSequence
import com.intellij.database.dialects.vertica.model.VertTable
import com.intellij.database.dialects.vertica.model.VertTableColumn
import com.intellij.database.dialects.vertica.model.VertUser
import com.intellij.database.dialects.vertica.model.VertView
import com.intellij.database.dialects.vertica.model.VertViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement

/**
 * A singleton object, so one helper instance serves every VerticaScriptGenerator, which exposes it
 * as its generatorHelper.
 */
object VerticaScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.VERTICA) {
  /**
   * Builds the producer that writes a creation script for one element. Each of the fifteen listed
   * Vertica types gets its own producer, built from the same context and the element, and anything
   * else falls through to the base helper. A VertIndex is always handled by the text-index
   * producer. There is no VertArgument branch here, unlike in createAlterProducer.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> {
    return when (element) {
      is VertRoutine -> VertCreateRoutine(context, element)
      is VertView -> VertCreateView(context, element)
      is VertViewColumn -> VertCreateViewColumn(context, element)
      is VertProjection -> VertCreateProjection(context, element)
      is VertProjectionColumn -> VertCreateProjectionColumn(context, element)
      is VertSchema -> VertCreateSchema(context, element)
      is VertTable -> VertCreateTable(context, element)
      is VertIndex -> VertCreateTextIndex(context, element)
      is VertTableColumn -> VertCreateTableColumn(context, element)
      is VertKey -> VertCreateKey(context, element)
      is VertForeignKey -> VertCreateForeignKey(context, element)
      is VertCheck -> VertCreateCheck(context, element)
      is VertUser -> VertCreateUser(context, element)
      is VertRole -> VertCreateRole(context, element)
      is VertSequence -> VertCreateSequence(context, element)
      else -> super.createProducer(context, element)
    }
  }

  /**
   * The drop-script counterpart of createProducer. The same fifteen element types map to their
   * drop producers, listed in a different order, and any other element goes to the base helper; as
   * above, only the first matching branch is taken.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> {
    return when (element) {
      is VertSchema -> VertDropSchema(context, element)
      is VertTable -> VertDropTable(context, element)
      is VertIndex -> VertDropTextIndex(context, element)
      is VertView -> VertDropView(context, element)
      is VertViewColumn -> VertDropViewColumn(context, element)
      is VertRoutine -> VertDropRoutine(context, element)
      is VertTableColumn -> VertDropTableColumn(context, element)
      is VertKey -> VertDropKey(context, element)
      is VertForeignKey -> VertDropForeignKey(context, element)
      is VertCheck -> VertDropCheck(context, element)
      is VertProjection -> VertDropProjection(context, element)
      is VertProjectionColumn -> VertDropProjectionColumn(context, element)
      is VertUser -> VertDropUser(context, element)
      is VertRole -> VertDropRole(context, element)
      is VertSequence -> VertDropSequence(context, element)
      else -> super.createDropProducer(context, element)
    }
  }

  /**
   * Builds the producer for an alteration, chosen by the type of its source element. The sixteen
   * branches cover the create and drop types plus VertArgument. In each branch, cast is given the
   * alteration and the already narrowed element, and its result becomes the producer's alteration
   * argument. The unchecked-cast warning is suppressed for the whole method.
   */
  @Suppress("UNCHECKED_CAST")
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> {
    // Binding the source element as the when subject lets each branch see it smart-cast to the
    // matched type, which is the form cast takes as its second argument. Only the source element's
    // type drives the choice.
    return when (val element = elements.sourceElement) {
      is VertSchema -> VertAlterSchema(context, cast(elements, element))
      is VertTable -> VertAlterTable(context, cast(elements, element))
      is VertIndex -> VertAlterTextIndex(context, cast(elements, element))
      is VertView -> VertAlterView(context, cast(elements, element))
      is VertViewColumn -> VertAlterViewColumn(context, cast(elements, element))
      is VertRoutine -> VertAlterRoutine(context, cast(elements, element))
      is VertArgument -> VertAlterArgument(context, cast(elements, element))
      is VertTableColumn -> VertAlterTableColumn(context, cast(elements, element))
      is VertKey -> VertAlterKey(context, cast(elements, element))
      is VertForeignKey -> VertAlterForeignKey(context, cast(elements, element))
      is VertCheck -> VertAlterCheck(context, cast(elements, element))
      is VertProjection -> VertAlterProjection(context, cast(elements, element))
      is VertProjectionColumn -> VertAlterProjectionColumn(context, cast(elements, element))
      is VertUser -> VertAlterUser(context, cast(elements, element))
      is VertRole -> VertAlterRole(context, cast(elements, element))
      is VertSequence -> VertAlterSequence(context, cast(elements, element))
      else -> super.createAlterProducer(context, elements)
    }
  }

  /**
   * A projection column is qualified by the projection it belongs to, so a column c in projection
   * p gets p as its qualifier. Every other element uses the base helper's rule.
   */
  override fun qualifier(element: BasicElement): BasicElement? {
    return if (element is VertProjectionColumn) element.projection else super.qualifier(element)
  }

  /**
   * A null comment yields the bare text null. A non-null comment is rendered through getSqlString,
   * so an empty comment still goes through getSqlString rather than becoming null.
   */
  override fun commentStr(comment: String?): String = comment?.getSqlString() ?: "null"
}
