package com.intellij.database.dialects.mssql.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.BaseDropGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterCheck
import com.intellij.database.dialects.base.generator.producers.AlterDatabase
import com.intellij.database.dialects.base.generator.producers.AlterForeignKey
import com.intellij.database.dialects.base.generator.producers.AlterIndex
import com.intellij.database.dialects.base.generator.producers.AlterKey
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.base.generator.producers.AlterSequence
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.base.generator.producers.AlterTrigger
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.base.generator.producers.CreateCheck
import com.intellij.database.dialects.base.generator.producers.CreateDatabase
import com.intellij.database.dialects.base.generator.producers.CreateForeignKey
import com.intellij.database.dialects.base.generator.producers.CreateIndex
import com.intellij.database.dialects.base.generator.producers.CreateKey
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.CreateSequence
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.alterScriptOrRecreate
import com.intellij.database.dialects.mssql.generator.msAlterComment
import com.intellij.database.dialects.mssql.generator.spRename
import com.intellij.database.dialects.mssql.model.MsAliasType
import com.intellij.database.dialects.mssql.model.MsCheck
import com.intellij.database.dialects.mssql.model.MsDatabase
import com.intellij.database.dialects.mssql.model.MsDefaultConstraint
import com.intellij.database.dialects.mssql.model.MsForeignKey
import com.intellij.database.dialects.mssql.model.MsIndex
import com.intellij.database.dialects.mssql.model.MsKey
import com.intellij.database.dialects.mssql.model.MsRoutine
import com.intellij.database.dialects.mssql.model.MsSchema
import com.intellij.database.dialects.mssql.model.MsSequence
import com.intellij.database.dialects.mssql.model.MsSynonym
import com.intellij.database.dialects.mssql.model.MsTable
import com.intellij.database.dialects.mssql.model.MsTrigger
import com.intellij.database.dialects.mssql.model.MsView
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.script.generator.ScriptingCapabilities

// SQL Server keeps comments as extended properties (MS_Description), set by system procedures.

class MsCreateDatabase(context: ScriptingContext, element: MsDatabase) : CreateDatabase<MsDatabase>(context, element) {
  /**
   * A database gets no comment in its create script.
   */
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceCreate() {
    newCoding {
      +"create database" + fqName()
      // The collate clause appears only when the database has a collation; without it the server's
      // default applies.
      element.collation?.let { +"collate" + it }
    }
  }
}

class MsCreateSchema(context: ScriptingContext, element: MsSchema) : CreateSchema<MsSchema>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

class MsCreateTable(context: ScriptingContext, element: MsTable) : CreateTable<MsTable>(context, element) {
  /**
   * The default constraints are written in their columns' definitions.
   */
  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    // The base registration runs first, so the nested operations exist before they are marked.
    val op = super.register(generator, root)
    // Marking them provided keeps a separate statement from being scripted for each default.
    // Without it the default would appear both in the column and on its own.
    for (child in op.nestedOperations) if (child.element is MsDefaultConstraint) child.provided = true
    return op
  }

  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

/**
 * The default constraint of a column created in the same script: the column's definition writes it.
 */
class MsCreateInlineDefaultConstraint(context: ScriptingContext, element: MsDefaultConstraint) : CreateProducer<MsDefaultConstraint>(context, element) {
  /**
   * Provided, so no statement of its own is scripted; the column's definition carries the
   * constraint.
   */
  override fun register(generator: BaseCreateGenerator, root: Operation): Operation = super.register(generator, root).also { it.provided = true }

  /**
   * Nothing is written: the text is part of the column definition.
   */
  override fun produceCreate() {}
}

/**
 * The default constraint of a column whose alteration drops it.
 */
class MsDropInlineDefaultConstraint(context: ScriptingContext, element: MsDefaultConstraint) : DropProducer<MsDefaultConstraint>(context, element) {
  /**
   * Provided, so no separate drop is scripted; dropping it goes along with the column's
   * alteration.
   */
  override fun register(generator: BaseDropGenerator, root: Operation): Operation = super.register(generator, root).also { it.provided = true }
}

class MsCreateView(context: ScriptingContext, element: MsView) : CreateView<MsView>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

class MsCreateRoutine(context: ScriptingContext, element: MsRoutine) : CreateRoutine<MsRoutine>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

class MsCreateKey(context: ScriptingContext, element: MsKey) : CreateKey<MsKey>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

class MsCreateForeignKey(context: ScriptingContext, element: MsForeignKey) : CreateForeignKey<MsForeignKey>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

class MsCreateCheck(context: ScriptingContext, element: MsCheck) : CreateCheck<MsCheck>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

/**
 * "create [unique] [clustered] index <name> on <table> (<columns>) [include (<columns>)]": the name is the table's.
 */
class MsCreateIndex(context: ScriptingContext, element: MsIndex) : CreateIndex<MsIndex>(context, element) {
  /**
   * The index name is written without a schema; the on clause names the table it belongs to.
   */
  override fun qualifyName(): Boolean = false

  override fun makeIndexWord(index: BasicIndex): String =
    (if (index.isUnique) "unique " else "") + (if (element.isClustering) "clustered " else "") + "index"

  override fun makeIncludeClause(index: BasicIndex): String? =
    element.includeColNames.takeIf { it.isNotEmpty() }?.joinToString(", ", "include (", ")") { context.naming.nameToScript(it, false) }

  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

class MsCreateSequence(context: ScriptingContext, element: MsSequence) : CreateSequence<MsSequence>(context, element) {
  override fun gatherSequenceIdentityParameters(sequence: MsSequence, parameters: MutableList<String>) {
    // "as <type>" is added before the parameters the base class gathers, and only when the
    // sequence has a data type.
    sequence.dataType?.let { parameters.add("as " + script(it)) }
    super.gatherSequenceIdentityParameters(sequence, parameters)
  }

  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

/**
 * "create synonym <name> for <target>".
 */
class MsCreateSynonym(context: ScriptingContext, element: MsSynonym) : CreateProducer<MsSynonym>(context, element) {
  override fun produceCreate() {
    newCoding {
      // Null parts are dropped: with no target schema the target is just the object name, with
      // both it is "schema.object", each part scripted.
      val target = listOfNotNull(element.targetSchemaName, element.targetObjectName).joinToString(".") { it.scr }
      +"create synonym" + fqName() + "for" + target
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

/**
 * "create type <name> from <type> [not null]".
 */
class MsCreateAliasType(context: ScriptingContext, element: MsAliasType) : CreateProducer<MsAliasType>(context, element) {
  override fun produceCreate() {
    newCoding {
      +"create type" + fqName() + "from" + script(element.dataType)
      // "not null" appears only when the alias type forbids nulls; otherwise no null clause is
      // written at all.
      if (element.isNotNull) +"not null"
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}

/**
 * A schema is dropped once what it holds is gone.
 */
class MsDropSchema(context: ScriptingContext, element: MsSchema) : DropProducer<MsSchema>(context, element) {
  override fun produceDrop() {
    // Whatever ifExists() yields goes between the keyword and the name.
    newCoding { +"drop schema" + ifExists() + fqName() }
  }
}

class MsAlterDatabase(context: ScriptingContext, elements: ElementAlteration<out MsDatabase>) : AlterDatabase<MsDatabase>(context, elements) {
  /**
   * A database is renamed with alter database; its comment cannot be changed by script.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceRename() {
    // E.g. "alter database a modify name = b", both names scripted.
    newCoding { +"alter database" + name(fromNameScr()) + "modify name =" + name(toNameScr()) }
  }
}

/**
 * A schema cannot be renamed.
 */
class MsAlterSchema(context: ScriptingContext, elements: ElementAlteration<out MsSchema>) : AlterSchema<MsSchema>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}

class MsAlterTable(context: ScriptingContext, elements: ElementAlteration<out MsTable>) : AlterTable<MsTable>(context, elements) {
  /**
   * Tables, views, routines, triggers and sequences are renamed with no object type; keys, foreign
   * keys and checks pass "OBJECT", indices "INDEX".
   */
  override fun produceRename() = spRename(null)
}

class MsAlterView(context: ScriptingContext, elements: ElementAlteration<out MsView>) : AlterView<MsView>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = spRename(null)

  /**
   * A changed query is either scripted as an alteration or the view is recreated.
   */
  override fun produceAlterQuery() = alterScriptOrRecreate()
}

class MsAlterRoutine(context: ScriptingContext, elements: ElementAlteration<out MsRoutine>) : AlterRoutine<MsRoutine>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = spRename(null)

  /**
   * A changed definition is handled like a view's query: an alter script or recreation.
   */
  override fun produceAlterDefinition() = alterScriptOrRecreate()
}

class MsAlterTrigger(context: ScriptingContext, elements: ElementAlteration<out MsTrigger>) : AlterTrigger<MsTrigger>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = spRename(null)

  override fun produceAlterDefinition() = alterScriptOrRecreate()
}

class MsAlterKey(context: ScriptingContext, elements: ElementAlteration<out MsKey>) : AlterKey<MsKey>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * Constraints are renamed with the "OBJECT" type.
   */
  override fun produceRename() = spRename("OBJECT")
}

class MsAlterForeignKey(context: ScriptingContext, elements: ElementAlteration<out MsForeignKey>) : AlterForeignKey<MsForeignKey>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = spRename("OBJECT")
}

class MsAlterCheck(context: ScriptingContext, elements: ElementAlteration<out MsCheck>) : AlterCheck<MsCheck>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = spRename("OBJECT")
}

class MsAlterIndex(context: ScriptingContext, elements: ElementAlteration<out MsIndex>) : AlterIndex<MsIndex>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * An index takes the "INDEX" type, since its name is found under its table.
   */
  override fun produceRename() = spRename("INDEX")
}

class MsAlterSequence(context: ScriptingContext, elements: ElementAlteration<out MsSequence>) : AlterSequence<MsSequence>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = spRename(null)
}
