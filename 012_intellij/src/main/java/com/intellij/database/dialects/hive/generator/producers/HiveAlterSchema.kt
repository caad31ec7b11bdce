/*
 * Scripts Hive schema alterations. After the base AlterSchema output, it appends one alter schema
 * set statement for a changed location and one for a changed owner. Each statement is guarded by a
 * Flag computed once at construction and exposed through foldFlags.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.hivebase.model.HiveBaseSchema
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class HiveAlterSchema(context: ScriptingContext, elements: ElementAlteration<out HiveBaseSchema>) : AlterSchema<HiveBaseSchema>(context, elements) {

  /**
   * Set only when the location differs and the new value is non-blank. For example, old 'a' and
   * new null give false, so clearing a location emits nothing.
   */
  private val isAlterLocation = Flag(element.location != to.location && !to.location.isNullOrBlank())
  private val isAlterOwner = Flag(element.owner != to.owner)

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T {
    return super.foldFlags(f, acc)
      .let { acc(it, isAlterLocation) }
      .let { acc(it, isAlterOwner) }
  }

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }

  /**
   * The base statements come first, then location, then owner. The location passes through
   * hiveSqlString, while the owner is inserted as is.
   */
  override fun produceAlter() {
    super.produceAlter()
    if (isAlterLocation.v) doAlter("location", to.location?.hiveSqlString)
    if (isAlterOwner.v) doAlter("owner role", to.owner)
  }

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }

  override fun canAlterAnything(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return SUPPORTED
  }

  private fun doAlter(option: String, value: String?) {
    newCoding {
      +"alter schema" + name(toNameScr()) + "set" + option + value
    }
  }
}
