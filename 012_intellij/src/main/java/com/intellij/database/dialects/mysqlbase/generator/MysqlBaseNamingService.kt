/*
 * Names MySQL-family identifiers. A single shared instance quotes names in backticks, and its
 * Provider returns that same instance for every model and database.
 */
package com.intellij.database.dialects.mysqlbase.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService

import java.util.regex.Pattern

object MysqlBaseNamingService : AbstractNamingService(Dbms.MYSQL, Pattern.compile("(?!\\d+)[\\p{IsAlphabetic}\\d_\$]+")) {
  override fun enquoteName(name: String): String {
    // Embedded backticks are doubled, so a`b becomes `a``b`.
    return '`' + name.replace("`", "``") + '`'
  }

  class Provider : NamingService.Provider {
    override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService {
      return MysqlBaseNamingService
    }
  }
}
