package com.intellij.database.dialects.sqlite.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.sqlite.generator.producers.SqliteAlterTable
import com.intellij.database.dialects.sqlite.generator.producers.SqliteAlterTableColumn
import com.intellij.database.dialects.sqlite.generator.producers.SqliteCreateKey
import com.intellij.database.dialects.sqlite.model.SqliteKey
import com.intellij.database.dialects.sqlite.model.SqliteTable
import com.intellij.database.dialects.sqlite.model.SqliteTableColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.SqliteOnConflictAlgorithm

/**
 * SQLite's producers: keys are written inside their table, and a table change SQLite cannot make in place
 * recreates the table.
 */
object SqliteScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.SQLITE) {
  /**
   * The object kinds for which SQLite accepts "if not exists" in a create statement.
   */
  override val supportsCreateIfNotExists: Set<ObjectKind> = setOf(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.INDEX, ObjectKind.TRIGGER)

  /**
   * Keys get their own producer. Every other element falls back to the base producer.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is SqliteKey -> SqliteCreateKey(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * The choice goes by the alteration's source element. The cast narrows the alteration to that
   * element's type, so the table and column producers receive typed alterations. Other kinds use
   * the base alteration producer.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is SqliteTable -> SqliteAlterTable(context, elements.cast(element))
      is SqliteTableColumn -> SqliteAlterTableColumn(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }
}

/**
 * The conflict clause of a constraint.
 */
fun generateOnConflict(algorithm: SqliteOnConflictAlgorithm): String = "on conflict " + algorithm.name.lowercase()
