package com.intellij.database.dialects.exasol.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterForeignKey
import com.intellij.database.dialects.base.generator.producers.AlterKey
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.base.generator.producers.CreateForeignKey
import com.intellij.database.dialects.base.generator.producers.CreateKey
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateOther
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.DropForeignKey
import com.intellij.database.dialects.base.generator.producers.DropKey
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.base.generator.producers.DropTableColumn
import com.intellij.database.dialects.exasol.generator.alterTableRename
import com.intellij.database.dialects.exasol.generator.simpleRename
import com.intellij.database.dialects.exasol.model.ExaForeignKey
import com.intellij.database.dialects.exasol.model.ExaForeignTable
import com.intellij.database.dialects.exasol.model.ExaForeignTableColumn
import com.intellij.database.dialects.exasol.model.ExaKey
import com.intellij.database.dialects.exasol.model.ExaTable
import com.intellij.database.dialects.exasol.model.ExaTableColumn
import com.intellij.database.model.ElementAlteration

/**
 * A table, then "alter table t distribute by ..." when some of its columns are its distribution keys.
 */
class ExaCreateTable(context: ScriptingContext, element: ExaTable) : CreateTable<ExaTable>(context, element) {
  /**
   * Calls the base first so its after-table statements come before the distribution statement.
   */
  override fun produceAfter() {
    super.produceAfter()
    // Keeps column order, so the keys are listed as the columns are. With no key columns nothing
    // is written.
    val keys = element.columns.filter { it.isDistKey }
    // A column whose quote() gives null is written by its bare name. Example: keys A and B give
    // "alter table s.t distribute by A, B", since joinToString uses ", ".
    if (keys.isNotEmpty()) newCoding {
      +"alter table" + fqName() + "distribute by" + keys.joinToString { quote(it) ?: it.name }
    }
  }
}

/**
 * "rename table a to b".
 */
class ExaAlterTable(context: ScriptingContext, elements: ElementAlteration<out ExaTable>) : AlterTable<ExaTable>(context, elements) {
  override fun produceRename() = simpleRename("table")
}

class ExaDropTable(context: ScriptingContext, element: ExaTable) : DropTable<ExaTable>(context, element)

/**
 * A column; one with an identity is written with "identity".
 */
class ExaCreateTableColumn(context: ScriptingContext, element: ExaTableColumn) : CreateLikeColumn<ExaTableColumn>(context, element) {
  /**
   * An identity column is written as generalColumnSpecification() plus " identity", and " not
   * null" only when isNotNull. Example: "c T identity not null". Other columns go through the base
   * specification.
   */
  override fun makeNormalColumnSpecification(): String? =
    if (element.sequenceIdentity != null) generalColumnSpecification() + " identity" + (if (element.isNotNull) " not null" else "")
    else super.makeNormalColumnSpecification()
}

/**
 * "alter table t rename column a to b", "alter table t modify column c type", "... modify column c [not] null",
 * "alter table t alter column c set default e | drop default".
 */
class ExaAlterTableColumn(context: ScriptingContext, elements: ElementAlteration<out ExaTableColumn>) : AlterTableColumn<ExaTableColumn>(context, elements) {
  /**
   * Emits "alter table t rename column a to b".
   */
  override fun produceRename() = alterTableRename("column")

  /**
   * Like the nullability and default statements below, this names the column by its target name
   * from toNameScr().
   */
  override fun produceAlterType() {
    newCoding { alterTable() + "modify column" + name(toNameScr()) + script(to.dataType) }
  }

  override fun produceAlterNullable() {
    // A nullable target writes an explicit "null", so a "not null" column can be turned back.
    newCoding { alterTable() + "modify column" + name(toNameScr()) + (if (to.isNotNull) "not null" else "null") }
  }

  override fun produceAlterDefault() {
    newCoding {
      // A null defaultExpression drops the default. Otherwise the text goes in as it is, e.g. "set
      // default 0".
      alterTable() + "alter column" + name(toNameScr()) + (to.defaultExpression?.let { "set default $it" } ?: "drop default")
    }
  }
}

class ExaDropTableColumn(context: ScriptingContext, element: ExaTableColumn) : DropTableColumn<ExaTableColumn>(context, element)

class ExaCreateKey(context: ScriptingContext, element: ExaKey) : CreateKey<ExaKey>(context, element)

/**
 * "alter table t rename constraint a to b".
 */
class ExaAlterKey(context: ScriptingContext, elements: ElementAlteration<out ExaKey>) : AlterKey<ExaKey>(context, elements) {
  /**
   * Keys can be renamed because the dialect has "rename constraint" on the table.
   */
  override fun canRename() = SUPPORTED

  override fun produceRename() = alterTableRename("constraint")
}

class ExaDropKey(context: ScriptingContext, element: ExaKey) : DropKey<ExaKey>(context, element)

class ExaCreateForeignKey(context: ScriptingContext, element: ExaForeignKey) : CreateForeignKey<ExaForeignKey>(context, element)

/**
 * Foreign keys are renamed with the same constraint statement as keys.
 */
class ExaAlterForeignKey(context: ScriptingContext, elements: ElementAlteration<out ExaForeignKey>) : AlterForeignKey<ExaForeignKey>(context, elements) {
  override fun canRename() = SUPPORTED

  override fun produceRename() = alterTableRename("constraint")
}

class ExaDropForeignKey(context: ScriptingContext, element: ExaForeignKey) : DropForeignKey<ExaForeignKey>(context, element)

/**
 * The tables of a virtual schema come from its adapter (when the schema is created or refreshed): no statement
 * creates or changes one.
 */
class ExaCreateForeignTable(context: ScriptingContext, element: ExaForeignTable) : CreateOther<ExaForeignTable>(context, element)

/**
 * Columns of a virtual schema's tables are not scripted either.
 */
class ExaCreateForeignTableColumn(context: ScriptingContext, element: ExaForeignTableColumn) : CreateOther<ExaForeignTableColumn>(context, element)

/**
 * Any change to a foreign table is refused, since the adapter supplies its definition.
 */
class ExaAlterForeignTable(context: ScriptingContext, elements: ElementAlteration<out ExaForeignTable>) : AlterProducer<ExaForeignTable>(context, elements) {
  override fun canAlterAnything() = UNSUPPORTED
}

class ExaAlterForeignTableColumn(context: ScriptingContext, elements: ElementAlteration<out ExaForeignTableColumn>) :
  AlterProducer<ExaForeignTableColumn>(context, elements) {
  /**
   * Columns of a foreign table are refused too. Only the adapter changes them.
   */
  override fun canAlterAnything() = UNSUPPORTED
}
