package com.intellij.database.dialects.h2.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterCheck
import com.intellij.database.dialects.base.generator.producers.AlterDatabase
import com.intellij.database.dialects.base.generator.producers.AlterForeignKey
import com.intellij.database.dialects.base.generator.producers.AlterIndex
import com.intellij.database.dialects.base.generator.producers.AlterKey
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.base.generator.producers.AlterSequence
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.base.generator.producers.AlterTrigger
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.base.generator.producers.CreateCheck
import com.intellij.database.dialects.base.generator.producers.CreateForeignKey
import com.intellij.database.dialects.base.generator.producers.CreateIndex
import com.intellij.database.dialects.base.generator.producers.CreateKey
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.CreateSequence
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.CreateTrigger
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.DropForeignKey
import com.intellij.database.dialects.base.generator.producers.DropIndex
import com.intellij.database.dialects.base.generator.producers.DropKey
import com.intellij.database.dialects.base.generator.producers.DropSchema
import com.intellij.database.dialects.base.generator.producers.DropRoutine
import com.intellij.database.dialects.base.generator.producers.DropSequence
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.base.generator.producers.DropTableColumn
import com.intellij.database.dialects.base.generator.producers.DropTrigger
import com.intellij.database.dialects.base.generator.producers.DropView
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.base.generator.producers.orReplaceScriptOrRecreate
import com.intellij.database.dialects.h2.generator.alterRename
import com.intellij.database.dialects.h2.generator.renameConstraint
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
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.ScriptingCapabilities

// H2 (2.x): "comment on" for every kind (a routine is an alias), renames by "alter ... rename to", columns altered
// one property at a time.

class H2CreateSchema(context: ScriptingContext, element: H2Schema) : CreateSchema<H2Schema>(context, element)

class H2CreateSequence(context: ScriptingContext, element: H2Sequence) : CreateSequence<H2Sequence>(context, element)

/**
 * "create [local temporary] table".
 */
class H2CreateTable(context: ScriptingContext, element: H2Table) : CreateTable<H2Table>(context, element) {
  override fun NewCodingAdapter.produceHeader() {
    +"create" + (if (element.isTemporary) "local temporary" else null) + "table" + ifNotExists(ObjectKind.TABLE) + fqName()
  }
}

/**
 * An identity column is "generated by default as identity".
 */
class H2CreateTableColumn(context: ScriptingContext, element: H2TableColumn) : CreateLikeColumn<H2TableColumn>(context, element) {
  override fun makeNormalColumnSpecification(): String? {
    // The base specification is kept whole and the identity clause is appended after it. For
    // example, "id int" becomes "id int generated by default as identity".
    val s = super.makeNormalColumnSpecification()
    // Any non-null sequenceIdentity makes the column an identity column; its settings are not
    // written here.
    return if (element.sequenceIdentity != null) "$s generated by default as identity" else s
  }
}

class H2CreateLikeColumn(context: ScriptingContext, element: H2LikeColumn) : CreateLikeColumn<H2LikeColumn>(context, element)

class H2CreateIndex(context: ScriptingContext, element: H2Index) : CreateIndex<H2Index>(context, element)

class H2CreateKey(context: ScriptingContext, element: H2Key) : CreateKey<H2Key>(context, element) {
  /**
   * Keys, foreign keys and checks are all commented as "constraint", whatever their kind. The
   * exists flag is not used.
   */
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("constraint", comment)
}

class H2CreateForeignKey(context: ScriptingContext, element: H2ForeignKey) : CreateForeignKey<H2ForeignKey>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("constraint", comment)
}

class H2CreateCheck(context: ScriptingContext, element: H2Check) : CreateCheck<H2Check>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("constraint", comment)
}

class H2CreateView(context: ScriptingContext, element: H2View) : CreateView<H2View>(context, element)

class H2CreateTrigger(context: ScriptingContext, element: H2Trigger) : CreateTrigger<H2Trigger>(context, element)

/**
 * A routine of H2 is an alias: its source, or "create alias <name> for <class.method>" written in it.
 */
class H2CreateRoutine(context: ScriptingContext, element: H2Routine) : CreateRoutine<H2Routine>(context, element) {
  /**
   * Create statements name the object "alias", not "function" or "procedure".
   */
  override val objectType: String get() = "alias"

  /**
   * The comment must also name the alias kind, or it would target an object that does not exist.
   */
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("alias", comment)
}

/**
 * A schema is dropped with what it holds.
 */
class H2DropSchema(context: ScriptingContext, element: H2Schema) : DropSchema<H2Schema>(context, element) {
  override fun produceDrop() {
    // "cascade" drops the schema's contents along with it. Without it, dropping a schema that is
    // not empty would fail.
    newCoding { +"drop schema" + ifExists() + fqName() + "cascade" }
  }
}

class H2DropTable(context: ScriptingContext, element: H2Table) : DropTable<H2Table>(context, element)

class H2DropTableColumn(context: ScriptingContext, element: H2TableColumn) : DropTableColumn<H2TableColumn>(context, element)

class H2DropKey(context: ScriptingContext, element: H2Key) : DropKey<H2Key>(context, element)

class H2DropForeignKey(context: ScriptingContext, element: H2ForeignKey) : DropForeignKey<H2ForeignKey>(context, element)

class H2DropIndex(context: ScriptingContext, element: H2Index) : DropIndex<H2Index>(context, element)

class H2DropSequence(context: ScriptingContext, element: H2Sequence) : DropSequence<H2Sequence>(context, element)

class H2DropTrigger(context: ScriptingContext, element: H2Trigger) : DropTrigger<H2Trigger>(context, element)

class H2DropView(context: ScriptingContext, element: H2View) : DropView<H2View>(context, element)

class H2DropRoutine(context: ScriptingContext, element: H2Routine) : DropRoutine<H2Routine>(context, element) {
  override fun produceDrop() {
    // A routine is dropped as an alias, matching how H2CreateRoutine creates it.
    newCoding { +"drop alias" + ifExists() + fqName() }
  }
}

/**
 * A database of H2 is the file it is kept in: it is neither renamed nor commented.
 */
class H2AlterDatabase(context: ScriptingContext, elements: ElementAlteration<out H2Database>) : AlterDatabase<H2Database>(context, elements) {
  /**
   * Comment changes on a database are reported as unsupported, so no comment statement is produced
   * for it.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class H2AlterSchema(context: ScriptingContext, elements: ElementAlteration<out H2Schema>) : AlterSchema<H2Schema>(context, elements)

class H2AlterTable(context: ScriptingContext, elements: ElementAlteration<out H2Table>) : AlterTable<H2Table>(context, elements)

/**
 * A view is renamed by "alter view"; its new query replaces the old one.
 */
class H2AlterView(context: ScriptingContext, elements: ElementAlteration<out H2View>) : AlterView<H2View>(context, elements) {
  /**
   * Renaming is declared SUPPORTED explicitly. Without it, produceRename below would not take
   * effect.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = alterRename("view")

  /**
   * A changed query is written by replacing the view, or by recreating it, rather than altered in
   * place.
   */
  override fun produceAlterQuery() = orReplaceScriptOrRecreate()
}

class H2AlterIndex(context: ScriptingContext, elements: ElementAlteration<out H2Index>) : AlterIndex<H2Index>(context, elements) {
  /**
   * Indexes are renamed through "alter index ... rename to".
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = alterRename("index")
}

class H2AlterKey(context: ScriptingContext, elements: ElementAlteration<out H2Key>) : AlterKey<H2Key>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * Keys, foreign keys and checks share one rename statement for constraints.
   */
  override fun produceRename() = renameConstraint()
}

class H2AlterForeignKey(context: ScriptingContext, elements: ElementAlteration<out H2ForeignKey>) : AlterForeignKey<H2ForeignKey>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = renameConstraint()
}

class H2AlterCheck(context: ScriptingContext, elements: ElementAlteration<out H2Check>) : AlterCheck<H2Check>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = renameConstraint()
}

/**
 * "alter table <table> alter column <column>" with "rename to", "set data type", "set/drop not null", "set/drop default".
 */
class H2AlterTableColumn(context: ScriptingContext, elements: ElementAlteration<out H2TableColumn>) : AlterTableColumn<H2TableColumn>(context, elements) {
  override fun produceRename() {
    // Only the rename addresses the column through alterFromColumn(); the new name comes from
    // toNameScr().
    newCoding { alterFromColumn() + "rename to" + name(toNameScr()) }
  }

  override fun produceAlterType() {
    // Only the target type is written; converting existing data is left to the database.
    newCoding { alterColumn() + "set data type" + script(to.dataType) }
  }

  override fun produceAlterNullable() {
    // One statement per change: isNotNull true sets the constraint, false drops it.
    newCoding { alterColumn() + (if (to.isNotNull) "set not null" else "drop not null") }
  }

  override fun produceAlterDefault() {
    newCoding {
      val default = to.defaultExpression
      // A null target default drops the default. Otherwise the expression text goes in as it
      // stands: "0" gives "set default 0".
      if (default == null) alterColumn() + "drop default" else alterColumn() + "set default" + default
    }
  }
}

/**
 * Only a view column's comment is its own.
 */
class H2AlterViewColumn(context: ScriptingContext, elements: ElementAlteration<out H2ViewColumn>) : AlterViewColumn<H2ViewColumn>(context, elements)

class H2AlterRoutine(context: ScriptingContext, elements: ElementAlteration<out H2Routine>) : AlterRoutine<H2Routine>(context, elements) {
  /**
   * Nothing in a routine can be altered in place; every change is reported as unsupported.
   */
  override fun canAlterAnything(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class H2AlterSequence(context: ScriptingContext, elements: ElementAlteration<out H2Sequence>) : AlterSequence<H2Sequence>(context, elements)

class H2AlterTrigger(context: ScriptingContext, elements: ElementAlteration<out H2Trigger>) : AlterTrigger<H2Trigger>(context, elements)
