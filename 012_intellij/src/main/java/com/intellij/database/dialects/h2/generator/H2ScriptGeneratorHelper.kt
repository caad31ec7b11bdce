/*
 * Gives the H2 dialect its script-generation choices. It sets default sizes for primitive types
 * and the rendering of comments. It blocks named foreign and primary keys from being written
 * inside column definitions, and treats key indexes as never explicit. It maps each H2 model
 * element type to its create, drop or alter producer. Each factory picks the first matching type
 * branch and hands any other element to the base helper.
 */
package com.intellij.database.dialects.h2.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.SizeAndScale
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.useName
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.h2.generator.producers.H2AlterCheck
import com.intellij.database.dialects.h2.generator.producers.H2AlterDatabase
import com.intellij.database.dialects.h2.generator.producers.H2AlterForeignKey
import com.intellij.database.dialects.h2.generator.producers.H2AlterIndex
import com.intellij.database.dialects.h2.generator.producers.H2AlterKey
import com.intellij.database.dialects.h2.generator.producers.H2AlterRoutine
import com.intellij.database.dialects.h2.generator.producers.H2AlterSchema
import com.intellij.database.dialects.h2.generator.producers.H2AlterSequence
import com.intellij.database.dialects.h2.generator.producers.H2AlterTable
import com.intellij.database.dialects.h2.generator.producers.H2AlterTableColumn
import com.intellij.database.dialects.h2.generator.producers.H2AlterTrigger
import com.intellij.database.dialects.h2.generator.producers.H2AlterView
import com.intellij.database.dialects.h2.generator.producers.H2AlterViewColumn
import com.intellij.database.dialects.h2.generator.producers.H2CreateCheck
import com.intellij.database.dialects.h2.generator.producers.H2CreateForeignKey
import com.intellij.database.dialects.h2.generator.producers.H2CreateIndex
import com.intellij.database.dialects.h2.generator.producers.H2CreateKey
import com.intellij.database.dialects.h2.generator.producers.H2CreateLikeColumn
import com.intellij.database.dialects.h2.generator.producers.H2CreateRoutine
import com.intellij.database.dialects.h2.generator.producers.H2CreateSchema
import com.intellij.database.dialects.h2.generator.producers.H2CreateSequence
import com.intellij.database.dialects.h2.generator.producers.H2CreateTable
import com.intellij.database.dialects.h2.generator.producers.H2CreateTableColumn
import com.intellij.database.dialects.h2.generator.producers.H2CreateTrigger
import com.intellij.database.dialects.h2.generator.producers.H2CreateView
import com.intellij.database.dialects.h2.generator.producers.H2DropForeignKey
import com.intellij.database.dialects.h2.generator.producers.H2DropIndex
import com.intellij.database.dialects.h2.generator.producers.H2DropKey
import com.intellij.database.dialects.h2.generator.producers.H2DropRoutine
import com.intellij.database.dialects.h2.generator.producers.H2DropSchema
import com.intellij.database.dialects.h2.generator.producers.H2DropSequence
import com.intellij.database.dialects.h2.generator.producers.H2DropTable
import com.intellij.database.dialects.h2.generator.producers.H2DropTableColumn
import com.intellij.database.dialects.h2.generator.producers.H2DropTrigger
import com.intellij.database.dialects.h2.generator.producers.H2DropView
import com.intellij.database.dialects.h2.model.H2Check
import com.intellij.database.dialects.h2.model.H2Database
import com.intellij.database.dialects.h2.model.H2ForeignKey
import com.intellij.database.dialects.h2.model.H2Index
import com.intellij.database.dialects.h2.model.H2Key
import com.intellij.database.dialects.h2.model.H2LikeColumn
import com.intellij.database.dialects.h2.model.H2Routine
import com.intellij.database.dialects.h2.model.H2Schema
import com.intellij.database.dialects.h2.model.H2Sequence
import com.intellij.database.dialects.h2.model.H2Table
import com.intellij.database.dialects.h2.model.H2TableColumn
import com.intellij.database.dialects.h2.model.H2Trigger
import com.intellij.database.dialects.h2.model.H2View
import com.intellij.database.dialects.h2.model.H2ViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.model.basic.BasicKey
import com.intellij.database.script.generator.ScriptLocus

/**
 * A singleton bound to Dbms.H2, so one shared instance serves every H2 script-generation call.
 */
object H2ScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.H2) {
  /**
   * Keyed by lowercase type name. Two-argument entries such as timestamp (23, 10) also give a
   * scale. Blob and clob use Int.MAX_VALUE, the largest Int, as their size.
   */
  override val defaultPrimitiveSizes = mapOf(
    "boolean" to SizeAndScale(1),
    "tinyint" to SizeAndScale(3),
    "smallint" to SizeAndScale(5),
    "integer" to SizeAndScale(10),
    "bigint" to SizeAndScale(19),
    "real" to SizeAndScale(7),
    "double" to SizeAndScale(17),

    "date" to SizeAndScale(8),
    "time" to SizeAndScale(6),
    "timestamp" to SizeAndScale(23, 10),
    "timestamp with timezone" to SizeAndScale(30, 10),

    "blob" to SizeAndScale(Int.MAX_VALUE),
    "clob" to SizeAndScale(Int.MAX_VALUE),
  )

  /**
   * A null comment becomes the bare word null. Any other text passes through getSqlString, so "x"
   * becomes getSqlString("x").
   */
  override fun commentStr(comment: String?): String =
    comment?.let(::getSqlString) ?: "null"

  /**
   * The H2 rules here apply only to the IN_COLUMN locus. Every other locus, and any element that
   * passes both checks, gets the base class answer.
   */
  override fun canGenerateHere(context: ScriptingContext, locus: ScriptLocus, element: BasicElement?): Boolean {
    if (locus == ScriptLocus.IN_COLUMN) {
      // A foreign key that useName accepts for this context is refused in the column locus.
      if (element is H2ForeignKey && useName(element, context)) return false
      // The same rule holds only for primary keys. Non-primary keys that useName accepts still
      // fall through to the base check.
      if (element is H2Key && element.isPrimary && useName(element, context)) return false
    }
    return super.canGenerateHere(context, locus, element)
  }

  /**
   * H2 makes the index of each key itself and names it apart from the key (PRIMARY_KEY_.., CONSTRAINT_INDEX_..): the index a
   * key is held by comes with the key.
   */
  override fun isIndexExplicitFor(context: ScriptingContext, index: BasicIndex, key: BasicKey): Boolean = false

  /**
   * The branches are tested in order and the first type match wins. Elements of any unlisted type,
   * including H2Database and H2ViewColumn, are built by super.createProducer.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is H2Schema -> H2CreateSchema(context, element)
    is H2Sequence -> H2CreateSequence(context, element)
    is H2Table -> H2CreateTable(context, element)
    is H2Index -> H2CreateIndex(context, element)
    is H2Trigger -> H2CreateTrigger(context, element)
    is H2Key -> H2CreateKey(context, element)
    is H2ForeignKey -> H2CreateForeignKey(context, element)
    is H2Check -> H2CreateCheck(context, element)
    is H2View -> H2CreateView(context, element)
    is H2TableColumn -> H2CreateTableColumn(context, element)
    is H2LikeColumn -> H2CreateLikeColumn(context, element)
    is H2Routine -> H2CreateRoutine(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * Checks, like-columns, view columns and databases have no branch here, so
   * super.createDropProducer handles them like any other unlisted type.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is H2Schema -> H2DropSchema(context, element)
    is H2Table -> H2DropTable(context, element)
    is H2TableColumn -> H2DropTableColumn(context, element)
    is H2Key -> H2DropKey(context, element)
    is H2ForeignKey -> H2DropForeignKey(context, element)
    is H2Index -> H2DropIndex(context, element)
    is H2Sequence -> H2DropSequence(context, element)
    is H2Trigger -> H2DropTrigger(context, element)
    is H2View -> H2DropView(context, element)
    is H2Routine -> H2DropRoutine(context, element)
    else -> super.createDropProducer(context, element)
  }

  /**
   * The producer is chosen by the type of the alteration's source element. The cast call is given
   * the smart-cast element, so each H2 alter producer gets an alteration matched to its element
   * type.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> {
    // Only sourceElement decides the branch, so the target side of the alteration plays no part in
    // picking the producer.
    val element = elements.sourceElement
    return when (element) {
      is H2Database -> H2AlterDatabase(context, elements.cast(element))
      is H2Schema -> H2AlterSchema(context, elements.cast(element))
      is H2View -> H2AlterView(context, elements.cast(element))
      is H2Table -> H2AlterTable(context, elements.cast(element))
      is H2Index -> H2AlterIndex(context, elements.cast(element))
      is H2ForeignKey -> H2AlterForeignKey(context, elements.cast(element))
      is H2Key -> H2AlterKey(context, elements.cast(element))
      is H2Check -> H2AlterCheck(context, elements.cast(element))
      is H2TableColumn -> H2AlterTableColumn(context, elements.cast(element))
      is H2ViewColumn -> H2AlterViewColumn(context, elements.cast(element))
      is H2Routine -> H2AlterRoutine(context, elements.cast(element))
      is H2Sequence -> H2AlterSequence(context, elements.cast(element))
      is H2Trigger -> H2AlterTrigger(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }
  }
}
