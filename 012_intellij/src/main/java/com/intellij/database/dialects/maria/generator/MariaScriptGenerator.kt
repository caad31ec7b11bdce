/*
 * Builds MariaDB scripts with the shared script generator for the MARIADB dialect, plugging in a
 * MariaDB helper that picks the producers.
 */
package com.intellij.database.dialects.maria.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractScriptGenerator
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper

class MariaScriptGenerator : AbstractScriptGenerator(Dbms.MARIADB) {
  override val generatorHelper: ScriptGeneratorHelper = MariaScriptGeneratorHelper()
}
