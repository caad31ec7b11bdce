/*
 * Builds PostgreSQL-family DDL scripts by choosing a dialect-specific create, drop or alter
 * producer for each element type, and falling back to the base helper for any other type. After
 * the base helper emits a create or alter, the same producer may also emit an owner statement.
 * Whether it does depends on three things: the producer being owner-aware, the owner having
 * changed (for alter producers), and the IGNORE_OWNER option. Drop producers have no owner step.
 */
package com.intellij.database.dialects.postgresbase.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterDatabase
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterForeignKey
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterKey
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterSchema
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterTable
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterTableColumn
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterView
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterViewColumn
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseCreateDatabase
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseCreateForeignKey
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseCreateKey
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseCreateSchema
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseCreateView
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseDropConstraint
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseDropDatabase
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseDropRoutine
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseDropSchema
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseDropTable
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseDropTableColumn
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseDropView
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareAlterProducer
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.postgresbase.model.PgBaseConstraint
import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase
import com.intellij.database.dialects.postgresbase.model.PgBaseDefTypeAttribute
import com.intellij.database.dialects.postgresbase.model.PgBaseForeignKey
import com.intellij.database.dialects.postgresbase.model.PgBaseKey
import com.intellij.database.dialects.postgresbase.model.PgBaseLikeSchema
import com.intellij.database.dialects.postgresbase.model.PgBaseRoutine
import com.intellij.database.dialects.postgresbase.model.PgBaseSchema
import com.intellij.database.dialects.postgresbase.model.PgBaseTable
import com.intellij.database.dialects.postgresbase.model.PgBaseTableColumn
import com.intellij.database.dialects.postgresbase.model.PgBaseView
import com.intellij.database.dialects.postgresbase.model.PgBaseViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptingOptionStatic

/**
 * Abstract, so a concrete PostgreSQL-family dialect supplies the rest; the dbms is handed
 * unchanged to the base helper.
 */
abstract class PgBaseScriptGeneratorHelper(dbms: Dbms) : ScriptGeneratorHelper(dbms) {
  /**
   * Only views, rules and routines are reported as supporting create-or-replace; every other
   * object kind is left out of this set.
   */
  override val supportsCreateOrReplace: Set<ObjectKind> = setOf(ObjectKind.VIEW, ObjectKind.RULE, ObjectKind.ROUTINE)

  /**
   * A type attribute is qualified by its parent element instead of by the base rule; every other
   * element keeps the inherited qualifier.
   */
  override fun qualifier(element: BasicElement): BasicElement? = when (element) {
    is PgBaseDefTypeAttribute -> element.parent
    else -> super.qualifier(element)
  }

  /**
   * A null comment is written as the bare word null, so the statement reads "is null", which
   * PostgreSQL treats as removing the comment; a non-null comment goes through getSqlString.
   */
  override fun commentStr(comment: String?): String = comment?.let { getSqlString(it) } ?: "null"

  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> {
    // The first matching branch wins, so the order of these checks decides the producer for an
    // element that matches more than one type.
    return when (element) {
      is PgBaseView -> PgBaseCreateView(context, element)
      is PgBaseSchema -> PgBaseCreateSchema(context, element)
      is PgBaseDatabase -> PgBaseCreateDatabase(context, element)
      is PgBaseKey -> PgBaseCreateKey(context, element)
      is PgBaseForeignKey -> PgBaseCreateForeignKey(context, element)
      else -> super.createProducer(context, element)
    }
  }

  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> {
    // Checked top to bottom, with constraints and table columns first and schema-like elements
    // last; unmatched elements fall through to the base drop producer.
    return when (element) {
      is PgBaseConstraint -> PgBaseDropConstraint(context, element)
      is PgBaseTableColumn -> PgBaseDropTableColumn(context, element)
      is PgBaseRoutine -> PgBaseDropRoutine(context, element)
      is PgBaseView -> PgBaseDropView(context, element)
      is PgBaseTable -> PgBaseDropTable(context, element)
      is PgBaseDatabase -> PgBaseDropDatabase(context, element)
      is PgBaseLikeSchema -> PgBaseDropSchema(context, element)
      else -> super.createDropProducer(context, element)
    }
  }

  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> {
    // Dispatch uses the alteration's source element, and elements.cast narrows the alteration to
    // the matched type so that each producer gets a correctly typed pair.
    return when (val sourceElement = elements.sourceElement) {
      is PgBaseDatabase -> PgBaseAlterDatabase(context, elements.cast(sourceElement))
      is PgBaseLikeSchema -> PgBaseAlterSchema(context, elements.cast(sourceElement))
      is PgBaseViewColumn -> PgBaseAlterViewColumn(context, elements.cast(sourceElement))
      is PgBaseTable -> PgBaseAlterTable(context, elements.cast(sourceElement))
      is PgBaseTableColumn -> PgBaseAlterTableColumn(context, elements.cast(sourceElement))
      is PgBaseKey -> PgBaseAlterKey(context, elements.cast(sourceElement))
      is PgBaseForeignKey -> PgBaseAlterForeignKey(context, elements.cast(sourceElement))
      is PgBaseView -> PgBaseAlterView(context, elements.cast(sourceElement))
      else -> super.createAlterProducer(context, elements)
    }
  }

  override fun <T : BasicElement?> produceAlter(producer: AlterProducer<T>) {
    // The base output comes first, so any owner statement follows the alter statements for the
    // same element.
    super.produceAlter(producer)
    producer.produceOwnerMaybe()
  }

  override fun <T : BasicElement?> produceCreate(producer: CreateProducer<T>) {
    // Same order as for alter: the create statement first, then the optional owner statement.
    super.produceCreate(producer)
    producer.produceOwnerMaybe()
  }

  // Emits the owner clause unless the owner is unchanged or owners are ignored
  private fun <T : BasicElement?> ElementProducer<T>.produceOwnerMaybe() {
    // Producers that are not owner-aware return here and emit nothing extra.
    val aware = this as? PgBaseOwnerAwareProducer ?: return

    // A create producer is not an alter producer, so only the option is checked for it; an alter
    // producer also needs isOwnerChanged.v. For example, an alter with an unchanged owner emits
    // nothing, while a create with IGNORE_OWNER off calls produceOwner.
    if ((this !is PgBaseOwnerAwareAlterProducer || isOwnerChanged.v) && !options[ScriptingOptionStatic.IGNORE_OWNER]) {
      aware.produceOwner()
    }
  }
}
