package com.intellij.database.dialects.mssql.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService
import java.util.regex.Pattern

/**
 * A regular identifier of SQL Server is written as it is; any other name in square brackets.
 */
object MsNamingService : AbstractNamingService(Dbms.MSSQL, Pattern.compile("[A-Za-z_][A-Za-z\\d_@$#]*")) {
  /**
   * A closing bracket inside the name is doubled, so "a]b" becomes "[a]]b]".
   */
  override fun enquoteName(name: String): String = "[" + name.replace("]", "]]") + "]"

  class Provider : NamingService.Provider {
    /**
     * One service serves every model and database; both arguments go unused and may be null.
     */
    override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService = MsNamingService
  }
}
