/*
 * Produces column alterations: first the inherited ones, then nullability, default and
 * auto-increment changes, in that order. Each is driven by a flag computed at construction and
 * folded in after the inherited flags. A rename is emitted as rename column from-name to to-name.
 * The other three only emit an error here, so a dialect must override them to support those
 * changes.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure3
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure4
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicTableColumn
import com.intellij.database.script.generator.ScriptingCapabilities

open class AlterTableColumn<C : BasicTableColumn>(context: ScriptingContext, columns: ElementAlteration<out C>) : AlterLikeColumnWithType<C>(context, columns) {
  /**
   * These three flags compare source and target once, when the producer is built.
   * checkAlterAutoInc is called during construction, so its overrides cannot rely on subclass
   * properties.
   */
  val isAlterNullable: Flag = Flag(element.isNotNull != to.isNotNull)
  val isAlterDefault: Flag = Flag(element.defaultExpression != to.defaultExpression)
  val isAlterAutoInc: Flag = Flag(checkAlterAutoInc())

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T {
    return acc(acc(acc(super.foldFlags(f, acc), isAlterNullable), isAlterDefault), isAlterAutoInc)
  }

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterNullable.v) produceAlterNullable()
    if (isAlterDefault.v) produceAlterDefault()
    if (isAlterAutoInc.v) produceAlterAutoInc()
  }

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() {
    newCoding {
      // The statement is the alterTable() prefix followed by rename column, the source name, to,
      // and the target name.
      alterTable() + "rename column" + ScriptingContextNewCodingAdapterClosure3(this, fromNameScr()) +
        "to" + ScriptingContextNewCodingAdapterClosure4(this, toNameScr())
    }
  }

  protected open fun produceAlterDefault() {
    newCoding { error("don't know how to alter default on ${fqFromName()}") }
  }

  protected open fun produceAlterNullable() {
    newCoding { error("don't know how to alter nullability of ${fqFromName()}") }
  }

  protected open fun produceAlterAutoInc() {
    newCoding { error("don't know how to alter auto increment of ${fqFromName()}") }
  }

  protected open fun checkAlterAutoInc(): Boolean = element.isAutoInc != to.isAutoInc
}
