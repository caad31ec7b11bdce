/*
 * Binds the Hive script generator to the concrete Hive producer factory.
 */
package com.intellij.database.dialects.hive.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractScriptGenerator
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper

class HiveScriptGenerator : AbstractScriptGenerator(Dbms.HIVE) {
  /**
   * All producer dispatch is delegated to the HiveScriptGeneratorHelper singleton.
   */
  override val generatorHelper: ScriptGeneratorHelper = HiveScriptGeneratorHelper
}
