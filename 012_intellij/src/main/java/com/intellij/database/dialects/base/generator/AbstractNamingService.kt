package com.intellij.database.dialects.base.generator

import com.intellij.database.Dbms
import com.intellij.database.script.generator.NamingService
import java.util.regex.Pattern

/**
 * Writes a name as it is when it matches the pattern of names the DBMS reads back unchanged (for a name the database
 * keeps as written unquoted, the plain pattern), else quoted.
 */
abstract class AbstractNamingService(val dbms: Dbms, private val aptPattern: Pattern, private val plainPattern: Pattern = aptPattern) : NamingService {
  override fun nameToScript(name: String, plain: Boolean): String =
    if ((if (plain) plainPattern else aptPattern).matcher(name).matches()) name else enquoteName(name)

  /**
   * Inner quotes are doubled: a"b becomes "a""b".
   */
  open fun enquoteName(name: String): String = "\"" + name.replace("\"", "\"\"") + "\""

  companion object {
    @JvmField
    val aptLowerCaseNamePattern: Pattern = Pattern.compile("[a-z_][a-z\\d_$]*")
    @JvmField
    val aptUpperCaseNamePattern: Pattern = Pattern.compile("[A-Z_][A-Z\\d_$]*")
    @JvmField
    val aptMixedCaseNamePattern: Pattern = Pattern.compile("[A-Za-z_][A-Za-z\\d_$]*")
  }
}
