package com.intellij.database.dialects.clickhouse.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import java.util.regex.Pattern

/**
 * ClickHouse's names: plain when they are letters, digits and underscores not starting with a digit, else in backquotes
 * (a backquote or backslash inside escaped by a backslash).
 */
object CHouseNamingService : AbstractNamingService(Dbms.CLICKHOUSE, Pattern.compile("[A-Za-z_][A-Za-z\\d_]*")) {
  /**
   * Backslashes are doubled first. Escaping backquotes first would have the added backslash
   * doubled again. For example, a`b becomes `a\`b`.
   */
  override fun enquoteName(name: String): String = '`' + name.replace("\\", "\\\\").replace("`", "\\`") + '`'
}
