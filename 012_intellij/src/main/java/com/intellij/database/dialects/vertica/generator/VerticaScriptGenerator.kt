/*
 * Vertica script generator that gets its producers from the shared Vertica helper and widens the
 * base caps key for routines only.
 */
package com.intellij.database.dialects.vertica.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractScriptGenerator
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.vertica.model.VertRoutine
import com.intellij.database.model.basic.BasicElement

class VerticaScriptGenerator : AbstractScriptGenerator(Dbms.VERTICA) {
  override val generatorHelper: ScriptGeneratorHelper = VerticaScriptGeneratorHelper

  /**
   * For a routine the key is a pair of the base key and the routine type, so two routines whose
   * base keys are equal but whose types differ get unequal keys.
   */
  override fun createCapsKey(element: BasicElement): Any {
    if (element is VertRoutine) {
      return super.createCapsKey(element) to element.routineType
    }
    return super.createCapsKey(element)
  }
}
