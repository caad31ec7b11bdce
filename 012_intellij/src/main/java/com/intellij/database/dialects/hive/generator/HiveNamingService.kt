/*
 * Supplies Hive's rules for quoting identifiers in generated scripts. The lookup provider always
 * hands back the single shared instance.
 */
package com.intellij.database.dialects.hive.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService

/**
 * Both name patterns passed to the base are the same aptLowerCaseNamePattern.
 */
object HiveNamingService : AbstractNamingService(Dbms.HIVE, AbstractNamingService.aptLowerCaseNamePattern, AbstractNamingService.aptLowerCaseNamePattern) {
  class Provider : NamingService.Provider {
    /**
     * The model and database are ignored, and even null arguments get the same singleton.
     */
    override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService = HiveNamingService
  }

  /**
   * Doubles each backtick and wraps the result in backticks. For example, a`b becomes `a``b`.
   */
  override fun enquoteName(name: String) = "`" + name.replace("`", "``") + "`"
}
