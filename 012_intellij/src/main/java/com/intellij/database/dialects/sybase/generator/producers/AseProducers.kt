package com.intellij.database.dialects.sybase.generator.producers

import com.intellij.database.dialects.base.generator.BaseDropGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterIndex
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.base.generator.producers.CreateIndex
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.DropIndex
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.DropTableColumn
import com.intellij.database.dialects.sybase.generator.spRename
import com.intellij.database.dialects.sybase.model.AseIndex
import com.intellij.database.dialects.sybase.model.AseProcedure
import com.intellij.database.dialects.sybase.model.AseProcedureGroup
import com.intellij.database.dialects.sybase.model.AseTable
import com.intellij.database.dialects.sybase.model.AseTableColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * A column of ASE is not null unless it says null, so its nullability is always written; an identity column says
 * identity instead.
 */
class AseCreateTableColumn(context: ScriptingContext, element: AseTableColumn) : CreateLikeColumn<AseTableColumn>(context, element) {
  /**
   * The default comes before the nullability word, which is always written.
   */
  override fun makeNormalColumnSpecification(): String? {
    var s = generalColumnSpecification()
    if (element.defaultExpression != null) s += " " + makeDefault()
    s += when {
      // An identity column gets "identity" even where isNotNull holds, and never "not null".
      element.sequenceIdentity != null -> " identity"
      element.isNotNull -> " not null"
      else -> " null"
    }
    return s
  }

  /**
   * A computed column is "<name> as <expression>".
   */
  override fun makeComputedColumnSpecification(): String? = "as " + element.defaultExpression
}

/**
 * "alter table <table> drop <column>".
 */
class AseDropTableColumn(context: ScriptingContext, element: AseTableColumn) : DropTableColumn<AseTableColumn>(context, element) {
  override fun produceDrop() {
    // This gives "alter table <table> drop <column>", with no "column" keyword.
    newCoding { alterTable() + "drop" + name(nameScr()) }
  }
}

/**
 * "create [unique] [clustered] index <name> on <table> (<columns>)": the name is the table's.
 */
class AseCreateIndex(context: ScriptingContext, element: AseIndex) : CreateIndex<AseIndex>(context, element) {
  /**
   * The index name is written bare; "on <table>" places it.
   */
  override fun qualifyName(): Boolean = false

  /**
   * "unique clustered index" is written when both hold. Uniqueness comes from the index argument,
   * clustering from element.
   */
  override fun makeIndexWord(index: BasicIndex): String =
    (if (index.isUnique) "unique " else "") + (if (element.isClustering) "clustered " else "") + "index"
}

/**
 * "drop index <table>.<index>".
 */
class AseDropIndex(context: ScriptingContext, element: AseIndex) : DropIndex<AseIndex>(context, element) {
  override fun produceDrop() {
    newCoding { +"drop index" + fqName() }
  }
}

/**
 * A procedure group is dropped with all its procedures.
 */
class AseDropProcedureGroup(context: ScriptingContext, element: AseProcedureGroup) : DropProducer<AseProcedureGroup>(context, element) {
  /**
   * Every nested operation is marked provided, because the group's own drop removes its
   * procedures.
   */
  override fun register(generator: BaseDropGenerator, root: Operation): Operation {
    val op = super.register(generator, root)
    for (child in op.nestedOperations) child.provided = true
    return op
  }

  override fun produceDrop() {
    newCoding { +"drop procedure" + fqName() }
  }
}

class AseAlterTable(context: ScriptingContext, elements: ElementAlteration<out AseTable>) : AlterTable<AseTable>(context, elements) {
  /**
   * A table rename is an sp_rename call with two arguments.
   */
  override fun produceRename() = spRename()
}

class AseAlterIndex(context: ScriptingContext, elements: ElementAlteration<out AseIndex>) : AlterIndex<AseIndex>(context, elements) {
  /**
   * Renaming an index is always supported, through sp_rename with 'index'.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = spRename()
}

/**
 * A procedure of a group: renamed with the group; a new definition needs the group created again.
 */
class AseAlterProcedure(context: ScriptingContext, elements: ElementAlteration<out AseProcedure>) : AlterRoutine<AseProcedure>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * Any change other than a rename is reported as unsupported.
   */
  override fun canAlterAnything(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceRename() = spRename()
}
