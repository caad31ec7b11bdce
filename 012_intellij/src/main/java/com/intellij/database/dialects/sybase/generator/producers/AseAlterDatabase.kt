/*
 * Scripts database alterations for Sybase ASE: comment changes are reported as unsupported, and a
 * rename becomes a fixed sequence of system procedure calls.
 */
package com.intellij.database.dialects.sybase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterDatabase
import com.intellij.database.dialects.sybase.model.AseDatabase
import com.intellij.database.model.ElementAlteration

class AseAlterDatabase(context: ScriptingContext, elements: ElementAlteration<out AseDatabase>) : AlterDatabase<AseDatabase>(context, elements) {

  override fun canAlterComment() = UNSUPPORTED

  /**
   * The database is set to single-user mode before sp_renamedb and set back under its new name
   * afterwards; each sp_dboption and sp_renamedb call is issued from master.
   */
  override fun produceRename() {
    newCoding {
      withNewLines(true) {
        +"use master"
        +"exec sp_dboption" + name(fromNameScr()) - ", single, true"
        +"use " + name(fromNameScr()) + ""
        +"use master"
        +"exec sp_renamedb" + name(fromNameScr()) - "," + name(toNameScr())
        +"use master"
        +"exec sp_dboption" + name(toNameScr()) - ", single, false"
        +"use" + name(toNameScr())
      }
    }
  }
}
