/*
 * Maps ClickHouse model elements to the producers that script their create, drop and alter
 * statements, and tells the shared generator which object kinds accept an if-not-exists create.
 * Each factory checks the element's runtime type and returns the matching ClickHouse producer. Any
 * type it does not match is handed to the base helper's version of the same factory. The alter
 * factory dispatches on the source element of the alteration, so the producer is picked by the
 * object as it was before the change.
 */
package com.intellij.database.dialects.clickhouse.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateOther
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseAlterMatView
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseAlterMatViewColumn
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseAlterSchema
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseAlterTable
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseAlterTableColumn
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseAlterView
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseAlterViewColumn
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseCreateMatView
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseCreateMatViewColumn
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseCreateSchema
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseCreateTable
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseCreateTableColumn
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseCreateView
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseCreateViewColumn
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseDropMatView
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseDropSchema
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseDropTable
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseDropTableColumn
import com.intellij.database.dialects.clickhouse.generator.producers.CHouseDropView
import com.intellij.database.dialects.clickhouse.model.CHouseMatView
import com.intellij.database.dialects.clickhouse.model.CHouseMatViewColumn
import com.intellij.database.dialects.clickhouse.model.CHouseRoutine
import com.intellij.database.dialects.clickhouse.model.CHouseSchema
import com.intellij.database.dialects.clickhouse.model.CHouseTable
import com.intellij.database.dialects.clickhouse.model.CHouseTableColumn
import com.intellij.database.dialects.clickhouse.model.CHouseView
import com.intellij.database.dialects.clickhouse.model.CHouseViewColumn
import com.intellij.database.model.DataType
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement

/**
 * A single shared instance, bound to the ClickHouse Dbms through the superclass constructor.
 */
object CHouseScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.CLICKHOUSE) {
  /**
   * Only databases, tables, views and materialized views are listed, so a create for any other
   * kind, such as a column or routine, does not get the if-not-exists form.
   */
  override val supportsCreateIfNotExists: Set<ObjectKind> = setOf(ObjectKind.DATABASE, ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW)

  /**
   * Kotlin's when takes the first matching is-branch, so if an element passes more than one of
   * these checks, the earlier branch decides its producer. Routines get the generic CreateOther
   * producer rather than a ClickHouse-specific one.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> =
    when (element) {
      is CHouseSchema -> CHouseCreateSchema(context, element)
      is CHouseView -> CHouseCreateView(context, element)
      is CHouseMatView -> CHouseCreateMatView(context, element)
      is CHouseTable -> CHouseCreateTable(context, element)
      is CHouseTableColumn -> CHouseCreateTableColumn(context, element)
      is CHouseViewColumn -> CHouseCreateViewColumn(context, element)
      is CHouseMatViewColumn -> CHouseCreateMatViewColumn(context, element)
      is CHouseRoutine -> CreateOther(context, element)
      else -> super.createProducer(context, element)
    }

  /**
   * View and materialized view columns have no drop branch here, and neither do routines. These
   * elements, like any other unmatched type, fall through to the base helper's drop producer.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> =
    when (element) {
      is CHouseSchema -> CHouseDropSchema(context, element)
      is CHouseTable -> CHouseDropTable(context, element)
      is CHouseTableColumn -> CHouseDropTableColumn(context, element)
      is CHouseView -> CHouseDropView(context, element)
      is CHouseMatView -> CHouseDropMatView(context, element)
      else -> super.createDropProducer(context, element)
    }

  /**
   * The smart-cast element is passed to cast together with the alteration, so each producer
   * receives the alteration typed for its own model class. An alteration whose source type matches
   * no branch goes to the base helper.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    elements.sourceElement.let { element ->
      when (element) {
        is CHouseView -> CHouseAlterView(context, elements.cast(element))
        is CHouseMatView -> CHouseAlterMatView(context, elements.cast(element))
        is CHouseViewColumn -> CHouseAlterViewColumn(context, elements.cast(element))
        is CHouseMatViewColumn -> CHouseAlterMatViewColumn(context, elements.cast(element))
        is CHouseTable -> CHouseAlterTable(context, elements.cast(element))
        is CHouseTableColumn -> CHouseAlterTableColumn(context, elements.cast(element))
        is CHouseSchema -> CHouseAlterSchema(context, elements.cast(element))
        else -> super.createAlterProducer(context, elements)
      }
    }

  override fun isMaxForbidden(d: DataType): Boolean {
    // The check is exact and case-sensitive on the type name. For example FixedString returns
    // true, while String or fixedstring return false.
    return d.typeName == "FixedString"
  }

}
