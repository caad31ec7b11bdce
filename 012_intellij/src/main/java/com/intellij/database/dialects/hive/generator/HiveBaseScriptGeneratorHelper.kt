/*
 * Maps Hive model elements to the script producers that emit their create, alter and drop
 * statements. Each factory checks the element's runtime type against the same seven Hive types in
 * the same order. Anything unmatched is handed to the generic ScriptGeneratorHelper. Subclasses
 * extend this chain by testing their own types first and then calling these methods through super.
 */
package com.intellij.database.dialects.hive.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.hive.generator.producers.HiveAlterKey
import com.intellij.database.dialects.hive.generator.producers.HiveAlterMacro
import com.intellij.database.dialects.hive.generator.producers.HiveAlterSchema
import com.intellij.database.dialects.hive.generator.producers.HiveAlterTable
import com.intellij.database.dialects.hive.generator.producers.HiveAlterTableColumn
import com.intellij.database.dialects.hive.generator.producers.HiveAlterView
import com.intellij.database.dialects.hive.generator.producers.HiveAlterViewColumn
import com.intellij.database.dialects.hive.generator.producers.HiveCreateKey
import com.intellij.database.dialects.hive.generator.producers.HiveCreateMacro
import com.intellij.database.dialects.hive.generator.producers.HiveCreateSchema
import com.intellij.database.dialects.hive.generator.producers.HiveCreateTable
import com.intellij.database.dialects.hive.generator.producers.HiveCreateTableColumn
import com.intellij.database.dialects.hive.generator.producers.HiveCreateView
import com.intellij.database.dialects.hive.generator.producers.HiveCreateViewColumn
import com.intellij.database.dialects.hive.generator.producers.HiveDropKey
import com.intellij.database.dialects.hive.generator.producers.HiveDropMacro
import com.intellij.database.dialects.hive.generator.producers.HiveDropSchema
import com.intellij.database.dialects.hive.generator.producers.HiveDropTable
import com.intellij.database.dialects.hive.generator.producers.HiveDropTableColumn
import com.intellij.database.dialects.hive.generator.producers.HiveDropView
import com.intellij.database.dialects.hive.generator.producers.HiveDropViewColumn
import com.intellij.database.dialects.hive.model.HiveMacro
import com.intellij.database.dialects.hivebase.model.HiveBaseKey
import com.intellij.database.dialects.hivebase.model.HiveBaseSchema
import com.intellij.database.dialects.hivebase.model.HiveBaseTable
import com.intellij.database.dialects.hivebase.model.HiveBaseTableColumn
import com.intellij.database.dialects.hivebase.model.HiveBaseView
import com.intellij.database.dialects.hivebase.model.HiveBaseViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicLikeTable

/**
 * This class is abstract, so a concrete dialect helper such as HiveScriptGeneratorHelper supplies
 * the instance and any extra element types.
 */
abstract class HiveBaseScriptGeneratorHelper(dbms: Dbms) : ScriptGeneratorHelper(dbms) {
  /**
   * Only kind VIEW gives "view". A null table, a regular table or a MAT_VIEW all give "table",
   * because their kind is not VIEW.
   */
  override fun getTableTerm(table: BasicLikeTable?) = if (table?.kind == ObjectKind.VIEW) "view" else "table"

  /**
   * Returns the producer for a CREATE statement. The element is smart-cast in each branch, so
   * every producer receives its concrete type.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> {
    // Branches are tested top to bottom. An element matching several of these types gets the
    // producer of the first one that matches.
    return when (element) {
      is HiveBaseSchema -> HiveCreateSchema(context, element)
      is HiveBaseTable -> HiveCreateTable(context, element)
      is HiveBaseView -> HiveCreateView(context, element)
      is HiveBaseTableColumn -> HiveCreateTableColumn(context, element)
      is HiveBaseViewColumn -> HiveCreateViewColumn(context, element)
      is HiveBaseKey -> HiveCreateKey(context, element)
      is HiveMacro -> HiveCreateMacro(context, element)
      else -> super.createProducer(context, element)
    }
  }

  /**
   * Returns the producer for an ALTER statement. The type is chosen from the source side of the
   * alteration.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> {
    // Dispatch uses only sourceElement. The alteration's other side is assumed to be the same type
    // when cast narrows it below.
    val element = elements.sourceElement
    // The cast narrows the alteration's generic type to the matched element type. This lets each
    // producer take a typed ElementAlteration.
    return when (element) {
      is HiveBaseSchema -> HiveAlterSchema(context, elements.cast(element))
      is HiveBaseTable -> HiveAlterTable(context, elements.cast(element))
      is HiveBaseView -> HiveAlterView(context, elements.cast(element))
      is HiveBaseTableColumn -> HiveAlterTableColumn(context, elements.cast(element))
      is HiveBaseViewColumn -> HiveAlterViewColumn(context, elements.cast(element))
      is HiveBaseKey -> HiveAlterKey(context, elements.cast(element))
      is HiveMacro -> HiveAlterMacro(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }
  }

  /**
   * Returns the producer for a DROP statement. It follows the same type order as createProducer,
   * so create and drop stay paired for each kind.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> {
    // Elements outside these seven types reach the base helper's default producer.
    return when (element) {
      is HiveBaseSchema -> HiveDropSchema(context, element)
      is HiveBaseTable -> HiveDropTable(context, element)
      is HiveBaseView -> HiveDropView(context, element)
      is HiveBaseTableColumn -> HiveDropTableColumn(context, element)
      is HiveBaseViewColumn -> HiveDropViewColumn(context, element)
      is HiveBaseKey -> HiveDropKey(context, element)
      is HiveMacro -> HiveDropMacro(context, element)
      else -> super.createDropProducer(context, element)
    }
  }
}
