package com.intellij.sql.dialects.mysql;

import com.intellij.sql.psi.SqlCommonKeywords;

/**
 * The keywords of MySQL and MariaDB: the common ones, its reserved and its other key words.
 */
public interface MysqlTokens extends SqlCommonKeywords, MysqlReservedKeywords, MysqlOptionalKeywords {
}
