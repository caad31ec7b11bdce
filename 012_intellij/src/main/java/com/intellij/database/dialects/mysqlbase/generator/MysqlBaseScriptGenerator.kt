/*
 * Script generator for a given MySQL-family Dbms; its only customization is a helper built for
 * that same Dbms.
 */
package com.intellij.database.dialects.mysqlbase.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractScriptGenerator
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper

class MysqlBaseScriptGenerator(dbms: Dbms) : AbstractScriptGenerator(dbms) {
  override val generatorHelper: ScriptGeneratorHelper = MysqlBaseScriptGeneratorHelper(dbms)
}
