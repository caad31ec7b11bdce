/*
 * Writes CQL statements that change one attribute of a CassDefType: a rename statement, and a
 * statement that changes the attribute's data type when the source and target types differ.
 */
package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.areEqual
import com.intellij.database.dialects.cassandra.model.CassDefTypeAttribute
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class CassAlterDefTypeAttribute(
  context: ScriptingContext,
  elements: ElementAlteration<out CassDefTypeAttribute>
) : AlterProducer<CassDefTypeAttribute>(context, elements) {
  /**
   * Set once at construction by comparing the source and target data types. produceAlter reads it
   * and foldFlags reports it.
   */
  val isAlterType = Flag(!areEqual(element.dataType, to.dataType))

  /**
   * Folds isAlterType in after the flags gathered by the base class, so a type change counts
   * alongside the base flags.
   */
  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterType)

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceRename() {
    newCoding {
      alterType(element.defType)

      indenting {
        +"rename" + name(fromNameScr()) + "to" + name(toNameScr())
      }
    }
  }

  override fun produceAlter() {
    super.produceAlter()
    // Runs after the base alteration, and only when the data type changed.
    if (isAlterType.v) produceAlterType()
  }

  /**
   * Refers to the attribute by its target name inside the target's parent type, whereas
   * produceRename uses the source's parent type and names the attribute by both its old and new
   * names.
   */
  private fun produceAlterType() {
    newCoding {
      alterType(to.defType)

      indenting {
        +"alter" + name(toNameScr()) + "type" + script(to.dataType)
      }
    }
  }
}
