/*
 * Generates Derby table alterations. A rename is written as a single "rename table <old> to <new>"
 * statement, comment changes are declared unsupported, and every other alteration keeps the
 * AlterTable base behaviour.
 */
package com.intellij.database.dialects.derby.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure30
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.derby.model.DerbyTable
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class DerbyAlterTable(context: ScriptingContext, elements: ElementAlteration<out DerbyTable>) : AlterTable<DerbyTable>(context, elements) {

  override fun produceRename() {
    // The old name is written through fqFromName and the new name through toNameScr, in that order
    // after the keywords.
    newCoding {
      +"rename table" + fqFromName() + "to" + ScriptingContextNewCodingAdapterClosure30(this, toNameScr())
    }
  }

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
