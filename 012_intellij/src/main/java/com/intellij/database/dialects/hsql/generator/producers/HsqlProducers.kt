package com.intellij.database.dialects.hsql.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterCheck
import com.intellij.database.dialects.base.generator.producers.AlterDatabase
import com.intellij.database.dialects.base.generator.producers.AlterForeignKey
import com.intellij.database.dialects.base.generator.producers.AlterIndex
import com.intellij.database.dialects.base.generator.producers.AlterKey
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.base.generator.producers.AlterSequence
import com.intellij.database.dialects.base.generator.producers.AlterSynonym
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.base.generator.producers.AlterTrigger
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.base.generator.producers.CreateCheck
import com.intellij.database.dialects.base.generator.producers.CreateForeignKey
import com.intellij.database.dialects.base.generator.producers.CreateIndex
import com.intellij.database.dialects.base.generator.producers.CreateKey
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.CreateSequence
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.CreateTrigger
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.DropCheck
import com.intellij.database.dialects.base.generator.producers.DropForeignKey
import com.intellij.database.dialects.base.generator.producers.DropIndex
import com.intellij.database.dialects.base.generator.producers.DropKey
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.DropSchema
import com.intellij.database.dialects.base.generator.producers.DropRoutine
import com.intellij.database.dialects.base.generator.producers.DropSequence
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.base.generator.producers.DropTrigger
import com.intellij.database.dialects.base.generator.producers.DropView
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.producers.equalOrMissingProcessed
import com.intellij.database.dialects.base.generator.producers.trimBody
import com.intellij.database.dialects.hsql.generator.CONSTRAINT_RENAME_VER
import com.intellij.database.dialects.hsql.generator.alterRename
import com.intellij.database.dialects.hsql.model.HsqlCheck
import com.intellij.database.dialects.hsql.model.HsqlDatabase
import com.intellij.database.dialects.hsql.model.HsqlDefType
import com.intellij.database.dialects.hsql.model.HsqlForeignKey
import com.intellij.database.dialects.hsql.model.HsqlIndex
import com.intellij.database.dialects.hsql.model.HsqlKey
import com.intellij.database.dialects.hsql.model.HsqlRoutine
import com.intellij.database.dialects.hsql.model.HsqlSchema
import com.intellij.database.dialects.hsql.model.HsqlSequence
import com.intellij.database.dialects.hsql.model.HsqlSynonym
import com.intellij.database.dialects.hsql.model.HsqlTable
import com.intellij.database.dialects.hsql.model.HsqlTableColumn
import com.intellij.database.dialects.hsql.model.HsqlTrigger
import com.intellij.database.dialects.hsql.model.HsqlView
import com.intellij.database.dialects.hsql.model.HsqlViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicConstraint
import com.intellij.database.script.generator.ScriptingCapabilities
import com.intellij.database.util.Version
import com.intellij.sql.psi.SqlFile

// HSQLDB (2.x): comments on tables (views too), columns and routines only; "alter <kind> <name> rename to" for
// renames (of constraints and routines since 2.3.4).

/**
 * The first version that renames routines.
 */
val ROUTINE_RENAME_VER: Version = CONSTRAINT_RENAME_VER

/**
 * The body of a routine's source: what follows its signature.
 */
internal object HsqlAlterRoutineProduceAlterDefinitionBodyClosure1x1 : (SqlFile) -> CharSequence {
  /**
   * Comparing only the trimmed body keeps text outside the body from counting as a change.
   */
  override fun invoke(file: SqlFile): CharSequence = trimBody(file)
}

/**
 * Whether the routine's body is the same in both models (as far as the dialect reads it, or when one is missing).
 */
fun AlterProducer<HsqlRoutine>.hsqlEqualOrMissingBody(): Boolean =
  equalOrMissingProcessed(element.sourceText?.content?.text, to.sourceText?.content?.text, HsqlAlterRoutineProduceAlterDefinitionBodyClosure1x1)

/**
 * Per the dialect note above, a schema takes no comment, so none is scripted when it is created.
 */
class HsqlCreateSchema(context: ScriptingContext, element: HsqlSchema) : CreateSchema<HsqlSchema>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class HsqlCreateSequence(context: ScriptingContext, element: HsqlSequence) : CreateSequence<HsqlSequence>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

/**
 * "create synonym <name> for <target>".
 */
class HsqlCreateSynonym(context: ScriptingContext, element: HsqlSynonym) : CreateProducer<HsqlSynonym>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * The synonym takes no comment and is written as one statement naming its target.
   */
  override fun produceCreate() {
    // The target's parts are joined with dots, and a null schema is skipped: schema "s" and object
    // "t" give s.t, and with no schema the result is just t.
    newCoding {
      +"create synonym" + fqName() + "for" + listOfNotNull(element.targetSchemaName, element.targetObjectName).joinToString(".") { it.scr }
    }
  }
}

/**
 * "create [temp] table".
 */
class HsqlCreateTable(context: ScriptingContext, element: HsqlTable) : CreateTable<HsqlTable>(context, element) {
  /**
   * A temporary table gets "temp table" as its kind word and every other table gets "table".
   */
  override fun elementKindNameForCreate(element: HsqlTable): String? = if (element.isTemporary) "temp table" else "table"
}

/**
 * An identity column is "generated by default as identity", right after its type (HSQLDB takes no other order).
 */
class HsqlCreateTableColumn(context: ScriptingContext, element: HsqlTableColumn) : CreateLikeColumn<HsqlTableColumn>(context, element) {
  override fun generalColumnSpecification(): String {
    // The identity clause is appended after the base specification; a column without a sequence
    // identity keeps that specification unchanged.
    val s = super.generalColumnSpecification()
    return if (element.sequenceIdentity != null) "$s generated by default as identity" else s
  }
}

/**
 * The view's statement names its columns, then its query.
 */
class HsqlCreateView(context: ScriptingContext, element: HsqlView) : CreateView<HsqlView>(context, element) {
  /**
   * A view is treated as a table here, matching its comment and rename below, which also use the
   * table form.
   */
  override val objectType: String get() = "table"

  override fun produceCreate() {
    newCoding(HsqlCreateViewProduceCreateClosure(this))
  }
}

/**
 * A view's columns come with its statement; their comments are "comment on column".
 */
class HsqlCreateViewColumn(context: ScriptingContext, element: HsqlViewColumn) : CreateLikeColumn<HsqlViewColumn>(context, element) {
  /**
   * A view column cannot be created by itself; it exists only through its view's statement, which
   * lists the view's columns.
   */
  override fun canCreateAlone(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

/**
 * Indexes, keys, foreign keys, checks and triggers take no comment in this dialect, like schemas
 * and sequences above.
 */
class HsqlCreateIndex(context: ScriptingContext, element: HsqlIndex) : CreateIndex<HsqlIndex>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class HsqlCreateKey(context: ScriptingContext, element: HsqlKey) : CreateKey<HsqlKey>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class HsqlCreateForeignKey(context: ScriptingContext, element: HsqlForeignKey) : CreateForeignKey<HsqlForeignKey>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class HsqlCreateCheck(context: ScriptingContext, element: HsqlCheck) : CreateCheck<HsqlCheck>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class HsqlCreateTrigger(context: ScriptingContext, element: HsqlTrigger) : CreateTrigger<HsqlTrigger>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

/**
 * A schema is dropped with what it holds.
 */
class HsqlDropSchema(context: ScriptingContext, element: HsqlSchema) : DropSchema<HsqlSchema>(context, element) {
  override fun produceDrop() {
    // The statement always cascades, so everything the schema holds goes with it; it is skipped
    // when absent only if ifExists adds that clause.
    newCoding { +"drop schema" + ifExists() + fqName() + "cascade" }
  }
}

class HsqlDropTable(context: ScriptingContext, element: HsqlTable) : DropTable<HsqlTable>(context, element)

class HsqlDropKey(context: ScriptingContext, element: HsqlKey) : DropKey<HsqlKey>(context, element)

class HsqlDropForeignKey(context: ScriptingContext, element: HsqlForeignKey) : DropForeignKey<HsqlForeignKey>(context, element)

class HsqlDropCheck(context: ScriptingContext, element: HsqlCheck) : DropCheck<HsqlCheck>(context, element)

class HsqlDropIndex(context: ScriptingContext, element: HsqlIndex) : DropIndex<HsqlIndex>(context, element)

class HsqlDropSequence(context: ScriptingContext, element: HsqlSequence) : DropSequence<HsqlSequence>(context, element)

class HsqlDropTrigger(context: ScriptingContext, element: HsqlTrigger) : DropTrigger<HsqlTrigger>(context, element)

class HsqlDropView(context: ScriptingContext, element: HsqlView) : DropView<HsqlView>(context, element)

/**
 * A routine is dropped by its specific name (routines may be overloaded), else by its name.
 */
class HsqlDropRoutine(context: ScriptingContext, element: HsqlRoutine) : DropRoutine<HsqlRoutine>(context, element) {
  override fun produceDrop() {
    // Without a specific name the base drop is used; with one, "drop specific routine" names
    // exactly one overload.
    val specificName = element.specificName ?: return super.produceDrop()
    newCoding { +"drop specific routine" + currentScopeName(element, quote(element, specificName)) }
  }
}

class HsqlDropSynonym(context: ScriptingContext, element: HsqlSynonym) : DropProducer<HsqlSynonym>(context, element) {
  override fun produceDrop() {
    // A synonym drop carries neither an if-exists clause nor restrict or cascade.
    newCoding { +"drop synonym" + fqName() }
  }
}

class HsqlDropDefType(context: ScriptingContext, element: HsqlDefType) : DropProducer<HsqlDefType>(context, element) {
  override fun produceDrop() {
    // Unlike the synonym drop, a type drop carries the restrict or cascade option.
    newCoding { +"drop type" + fqName() + restrictCascade() }
  }
}

class HsqlAlterDatabase(context: ScriptingContext, elements: ElementAlteration<out HsqlDatabase>) : AlterDatabase<HsqlDatabase>(context, elements) {
  /**
   * Database and schema comments are not altered in this dialect.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class HsqlAlterSchema(context: ScriptingContext, elements: ElementAlteration<out HsqlSchema>) : AlterSchema<HsqlSchema>(context, elements) {
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class HsqlAlterTable(context: ScriptingContext, elements: ElementAlteration<out HsqlTable>) : AlterTable<HsqlTable>(context, elements)

class HsqlAlterSequence(context: ScriptingContext, elements: ElementAlteration<out HsqlSequence>) : AlterSequence<HsqlSequence>(context, elements) {
  /**
   * Sequences and indexes are always renamable, whatever the server version.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * Gives "alter sequence <old qualified name> rename to <new name>", e.g. alter sequence s1.seq_a
   * rename to seq_b.
   */
  override fun produceRename() = alterRename("sequence")
}

class HsqlAlterViewColumn(context: ScriptingContext, elements: ElementAlteration<out HsqlViewColumn>) : AlterViewColumn<HsqlViewColumn>(context, elements)

class HsqlAlterIndex(context: ScriptingContext, elements: ElementAlteration<out HsqlIndex>) : AlterIndex<HsqlIndex>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceRename() = alterRename("index")
}

/**
 * Constraints are renamed by "alter constraint" since 2.3.4 (before, dropped and added again).
 */
private val AlterProducer<BasicConstraint>.canRenameConstraint: ScriptingCapabilities.VersionedCapability<Boolean>
  get() = ScriptingCapabilities.VersionedCapability { it.isOrGreater(CONSTRAINT_RENAME_VER) }

class HsqlAlterKey(context: ScriptingContext, elements: ElementAlteration<out HsqlKey>) : AlterKey<HsqlKey>(context, elements) {
  /**
   * Renaming is offered only from 2.3.4 on; for older servers the rename is not offered as a
   * capability.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = canRenameConstraint

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * Declares 2.3.4 as the version where this producer's abilities change; keep it equal to the
   * version checked in canRename.
   */
  override fun edgeVersions(): List<Version> = listOf(CONSTRAINT_RENAME_VER)

  /**
   * Keys, foreign keys and checks all rename through "alter constraint <old> rename to <new>".
   */
  override fun produceRename() = alterRename("constraint")
}

class HsqlAlterForeignKey(context: ScriptingContext, elements: ElementAlteration<out HsqlForeignKey>) : AlterForeignKey<HsqlForeignKey>(context, elements) {
  /**
   * Same version rule and statement as for keys.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = canRenameConstraint

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun edgeVersions(): List<Version> = listOf(CONSTRAINT_RENAME_VER)

  override fun produceRename() = alterRename("constraint")
}

class HsqlAlterCheck(context: ScriptingContext, elements: ElementAlteration<out HsqlCheck>) : AlterCheck<HsqlCheck>(context, elements) {
  /**
   * Same version rule and statement as for keys.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = canRenameConstraint

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun edgeVersions(): List<Version> = listOf(CONSTRAINT_RENAME_VER)

  override fun produceRename() = alterRename("constraint")
}

/**
 * A view is renamed like a table; its new query replaces the old one by "alter view <name> (<columns>) as <query>".
 */
class HsqlAlterView(context: ScriptingContext, elements: ElementAlteration<out HsqlView>) : AlterView<HsqlView>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * A view is renamed through the table form, e.g. alter table s.v1 rename to v2.
   */
  override fun produceRename() = alterRename("table")

  /**
   * The view's comment is written for kind "table", as views are commented like tables in this
   * dialect.
   */
  override fun produceAlterComment() = commentStatement("table")

  /**
   * The column list and query both come from the target view, so renamed or reordered columns
   * appear as they are in the new model.
   */
  override fun produceAlterQuery() {
    newCoding {
      +"alter view" + fqToName() - "(" - to.columns.joined(", ") { -scr(it) } - ") as"
      // The query is the target's stored source text, written after "as".
      source(to.sourceText?.content)
    }
  }
}

/**
 * A type keeps only its comment, which HSQLDB does not.
 */
class HsqlAlterType(context: ScriptingContext, elements: ElementAlteration<out HsqlDefType>) : AlterProducer<HsqlDefType>(context, elements) {
  /**
   * With no comment support, a type has nothing this producer can alter.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class HsqlAlterSynonym(context: ScriptingContext, elements: ElementAlteration<HsqlSynonym>) : AlterSynonym<HsqlSynonym>(context, elements) {
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class HsqlAlterTrigger(context: ScriptingContext, elements: ElementAlteration<out HsqlTrigger>) : AlterTrigger<HsqlTrigger>(context, elements) {
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
