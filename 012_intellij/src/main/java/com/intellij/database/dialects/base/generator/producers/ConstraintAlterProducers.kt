package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicCheck
import com.intellij.database.model.basic.BasicColumniation
import com.intellij.database.model.basic.BasicConstraint
import com.intellij.database.model.basic.BasicForeignKey
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.model.basic.BasicKey
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * Alters an element defined over columns: a change of its definition replaces it.
 */
open class AlterColumniation<T : BasicColumniation>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterProducer<T>(context, elements) {
  /**
   * Computed during construction, so overrides of checkAlterDefinition must not rely on fields of
   * subclasses.
   */
  val isAlterDefinition = Flag(checkAlterDefinition())

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterDefinition)

  /**
   * Any set flag besides a rename or the comment makes canProduce false, so the element is dropped
   * and created.
   */
  override fun canAlterAnything(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  protected open fun checkAlterDefinition(): Boolean = element.colNames != to.colNames
}

open class AlterConstraint<T : BasicConstraint>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterColumniation<T>(context, elements) {
  override fun checkAlterDefinition(): Boolean =
    super.checkAlterDefinition() || element.isDeferrable != to.isDeferrable || element.isInitiallyDeferred != to.isInitiallyDeferred
}

open class AlterKey<T : BasicKey>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterConstraint<T>(context, elements) {
  /**
   * Switching between primary and other key counts as a change of definition.
   */
  override fun checkAlterDefinition(): Boolean = super.checkAlterDefinition() || element.isPrimary != to.isPrimary
}

open class AlterForeignKey<T : BasicForeignKey>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterConstraint<T>(context, elements) {
  override fun checkAlterDefinition(): Boolean =
    super.checkAlterDefinition() || element.refTableName != to.refTableName || element.refSchemaName != to.refSchemaName ||
    element.refColNames != to.refColNames || element.onUpdate != to.onUpdate || element.onDelete != to.onDelete
}

open class AlterCheck<T : BasicCheck>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterConstraint<T>(context, elements) {
  override fun checkAlterDefinition(): Boolean = super.checkAlterDefinition() || element.predicate != to.predicate
}

/**
 * Alters an index: a change of its definition (or a rename the DBMS cannot write) replaces it.
 */
open class AlterIndex<T : BasicIndex>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterColumniation<T>(context, elements) {
  override fun checkAlterDefinition(): Boolean =
    super.checkAlterDefinition() || element.isUnique != to.isUnique || element.reverseColNames != to.reverseColNames ||
    element.condition != to.condition

  /**
   * Whether the rename can be written in place on this version.
   */
  protected open fun hasRename(): Boolean = canRename()[task.version]

  /**
   * A comment change never forces a drop and create, a rename only when it cannot be written, any
   * other set flag always.
   */
  protected open fun requireRecreate(): Boolean = foldFlags(false) { v, f ->
    v || when (f) {
      isAlterComment -> false
      isAnyRename -> !hasRename() && f.v
      else -> f.v
    }
  }

  /**
   * Decides by requireRecreate, so subclasses change when an index is replaced by overriding
   * hasRename.
   */
  override fun register(generator: BaseAlterGenerator, root: Operation): Operation? = when {
    isEmpty() -> null
    requireRecreate() -> registerDropCreate(generator, root)
    else -> registerThis(generator, root)
  }
}
