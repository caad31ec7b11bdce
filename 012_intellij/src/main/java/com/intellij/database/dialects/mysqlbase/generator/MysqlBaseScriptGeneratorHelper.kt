/*
 * Generates MySQL and MariaDB DDL scripts. The extension functions are shared by the producers:
 * they rename a table, look up collations, add MariaDB-only OR REPLACE and IF NOT EXISTS clauses
 * depending on the server version, and quote and compare definers. The helper class picks a
 * dialect-specific create, drop or alter producer by the element's model type and falls back to
 * the base helper for any other kind. It also tells the base generator where elements may be
 * scripted and which elements are written without a schema qualifier. Both definer helpers read
 * IGNORE_DEFINER from the producer's options, so while that option is set no definer clause is
 * emitted and no definer change is detected.
 */
package com.intellij.database.dialects.mysqlbase.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateForeignKey
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.mysqlbase.generator.producers.*
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseArgument
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseEvent
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseForeignKey
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseIndex
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseKey
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTrigger
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.mysqlbase.generator.producers.serverVersion
import com.intellij.database.dialects.mysqlbase.generator.producers.isMaria
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseCollation
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.util.Version

/**
 * Writes one statement that renames the table from its qualified current name to the target name,
 * which is scripted through name().
 */
fun AlterProducer<out BasicLikeTable>.renameTable() {
  newCoding {
    +"rename table" + fqFromName() + "to" + name(toNameScr())
  }
}

/**
 * Returns null when the name is null, the model is null, the root is not a MysqlBaseRoot, or the
 * root has no collation by that name.
 */
fun findCollation(model: BasicModel?, name: String?): MysqlBaseCollation? = name?.let { (model?.root as? MysqlBaseRoot)?.collations?.get(name) }
/**
 * Returns the collation's charset, not a collation name, and only when the collation is flagged as
 * its charset's default; a null flag counts as not default.
 */
fun defaultCollationForCharset(model: BasicModel?, name: String?): String? = findCollation(model, name)?.let { if (it.defaultForCharset == true) it.charset else null }

/**
 * On MySQL, or on MariaDB older than ver (10.1.3 unless given), this returns null, so the caller
 * drops the clause.
 */
fun CreateProducer<*>.mariaOrReplace(ver: Version = Version.of(10, 1, 3)): String? =
  if (context.isMaria && context.serverVersion >= ver) this.orReplace() else null
/**
 * Uses the same MariaDB and version gate as mariaOrReplace, but returns the base IF NOT EXISTS
 * clause.
 */
fun CreateProducer<*>.mariaIfNotExists(ver: Version = Version.of(10, 1, 3)): String? =
  if (context.isMaria && context.serverVersion >= ver) this.ifNotExists() else null

/**
 * Each '@'-separated part is scripted as its own name, so the '@' itself stays outside any
 * quoting. For example, a definer with a user part and a host part becomes two separately scripted
 * names joined by '@'. A definer without '@' is scripted as one name.
 */
fun ElementProducer<*>.quoteDefiner(def: String): String = def.split('@').joinToString("@") { context.naming.nameToScript(it, false) }
/**
 * The option is checked first, so a non-null definer still yields null while IGNORE_DEFINER is
 * set.
 */
fun ElementProducer<*>.definer(def: String?) = when {
  options.get(ScriptingOptionStatic.IGNORE_DEFINER) -> null
  def != null -> "definer = ${quoteDefiner(def)}"
  else -> null
}
/**
 * Only a non-null target definer counts as a change, so a definer that is dropped in the target
 * (to == null) reports no change.
 */
fun ElementProducer<*>.checkAlterDefiner(from: String?, to: String?) = !options.get(ScriptingOptionStatic.IGNORE_DEFINER) && to != null && from != to

/**
 * MySQL's and MariaDB's producers: keys and indices are written inside their table (foreign keys and named keys
 * never in a column's definition, which takes neither).
 */
open class MysqlBaseScriptGeneratorHelper(dbms: Dbms) : ScriptGeneratorHelper(dbms) {
  // Only tables are listed here as taking IF NOT EXISTS on create.
  override val supportsCreateIfNotExists: Set<ObjectKind> = setOf(ObjectKind.TABLE)

  /**
   * Indices and constraints are known by their table, not qualified by a schema.
   */
  override fun qualifier(element: BasicElement): BasicElement? =
    if (element is MysqlBaseIndex || element is MysqlBaseKey || element is MysqlBaseForeignKey) null else super.qualifier(element)

  // Nothing may be written inside a column definition. Inside a table, indices are always accepted
  // and every other element is left to the base rule.
  override fun canGenerateHere(context: ScriptingContext, locus: ScriptLocus, element: BasicElement?): Boolean = when (locus) {
    ScriptLocus.IN_COLUMN -> false
    ScriptLocus.IN_TABLE -> element is MysqlBaseIndex || super.canGenerateHere(context, locus, element)
    else -> super.canGenerateHere(context, locus, element)
  }

  // Keys, indices, arguments and events are not matched here, so their create producers come from
  // the base helper.
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is MysqlBaseSchema -> MysqlBaseCreateSchema(context, element)
    is MysqlBaseTable -> MysqlBaseCreateTable(context, element)
    is MysqlBaseTableColumn -> MysqlBaseCreateTableColumn(context, element)
    is MysqlBaseView -> MysqlBaseCreateView(context, element)
    is MysqlBaseViewColumn -> MysqlBaseCreateViewColumn(context, element)
    is MysqlBaseRoutine -> MysqlBaseCreateRoutine(context, element)
    is MysqlBaseTrigger -> MysqlBaseCreateTrigger(context, element)
    // a reference always names the referenced columns
    is MysqlBaseForeignKey -> object : CreateForeignKey<MysqlBaseForeignKey>(context, element) {
      override fun allowReferenceOnPrimaryKeyWithoutColumns(): Boolean = false
    }
    else -> super.createProducer(context, element)
  }

  // Views, view columns, triggers and arguments have no case here and get the base drop producer.
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is MysqlBaseSchema -> MysqlBaseDropSchema(context, element)
    is MysqlBaseTable -> MysqlBaseDropTable(context, element)
    is MysqlBaseTableColumn -> MysqlBaseDropTableColumn(context, element)
    is MysqlBaseKey -> MysqlBaseDropKey(context, element)
    is MysqlBaseForeignKey -> MysqlBaseDropForeignKey(context, element)
    is MysqlBaseIndex -> MysqlBaseDropIndex(context, element)
    is MysqlBaseRoutine -> MysqlBaseDropRoutine(context, element)
    is MysqlBaseEvent -> MysqlBaseDropEvent(context, element)
    else -> super.createDropProducer(context, element)
  }

  // Dispatches on the source element's type, and cast() narrows the alteration to that type before
  // it reaches the dialect producer.
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is MysqlBaseSchema -> MysqlBaseAlterSchema(context, elements.cast(element))
      is MysqlBaseTable -> MysqlBaseAlterTable(context, elements.cast(element))
      is MysqlBaseTableColumn -> MysqlBaseAlterTableColumn(context, elements.cast(element))
      is MysqlBaseView -> MysqlBaseAlterView(context, elements.cast(element))
      is MysqlBaseViewColumn -> MysqlBaseAlterViewColumn(context, elements.cast(element))
      is MysqlBaseKey -> MysqlBaseAlterKey(context, elements.cast(element))
      is MysqlBaseForeignKey -> MysqlBaseAlterForeignKey(context, elements.cast(element))
      is MysqlBaseIndex -> MysqlBaseAlterIndex(context, elements.cast(element))
      is MysqlBaseRoutine -> MysqlBaseAlterRoutine(context, elements.cast(element))
      is MysqlBaseArgument -> MysqlBaseAlterArgument(context, elements.cast(element))
      is MysqlBaseTrigger -> MysqlBaseAlterTrigger(context, elements.cast(element))
      is MysqlBaseEvent -> MysqlBaseAlterEvent(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }
}
