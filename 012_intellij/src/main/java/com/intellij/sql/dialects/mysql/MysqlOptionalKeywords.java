package com.intellij.sql.dialects.mysql;

import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The key words of MySQL that are no reserved words (they may name things): those the dialect
 * reads besides the common ones.
 */
public interface MysqlOptionalKeywords {
  /**
   * Each constant is looked up by its quoted text in the token registry. The field name plays no
   * part in the lookup.
   */
  SqlTokenType MYSQL_AUTO_INCREMENT = SqlTokenRegistry.getType("AUTO_INCREMENT");
  SqlTokenType MYSQL_CHARSET = SqlTokenRegistry.getType("CHARSET");
  SqlTokenType MYSQL_COLUMNS = SqlTokenRegistry.getType("COLUMNS");
  SqlTokenType MYSQL_DELIMITER = SqlTokenRegistry.getType("DELIMITER");
  SqlTokenType MYSQL_DUPLICATE = SqlTokenRegistry.getType("DUPLICATE");
  SqlTokenType MYSQL_ENGINE = SqlTokenRegistry.getType("ENGINE");
  SqlTokenType MYSQL_EVENT = SqlTokenRegistry.getType("EVENT");
  SqlTokenType MYSQL_EVENTS = SqlTokenRegistry.getType("EVENTS");
  SqlTokenType MYSQL_PROCESSLIST = SqlTokenRegistry.getType("PROCESSLIST");
  SqlTokenType MYSQL_SERVER = SqlTokenRegistry.getType("SERVER");
  SqlTokenType MYSQL_STATUS = SqlTokenRegistry.getType("STATUS");
  SqlTokenType MYSQL_TABLES = SqlTokenRegistry.getType("TABLES");
  SqlTokenType MYSQL_VARIABLES = SqlTokenRegistry.getType("VARIABLES");
  SqlTokenType MYSQL_WARNINGS = SqlTokenRegistry.getType("WARNINGS");
  SqlTokenType MYSQL_XML = SqlTokenRegistry.getType("XML");
  SqlTokenType MYSQL_ZEROFILL = SqlTokenRegistry.getType("ZEROFILL");

  // The words of event, routine, trigger and column definitions that the object builder reads.
  SqlTokenType MYSQL_AT = SqlTokenRegistry.getType("AT");
  SqlTokenType MYSQL_COLLATE = SqlTokenRegistry.getType("COLLATE");
  SqlTokenType MYSQL_DEFINER = SqlTokenRegistry.getType("DEFINER");
  SqlTokenType MYSQL_DISABLE = SqlTokenRegistry.getType("DISABLE");
  SqlTokenType MYSQL_ENABLE = SqlTokenRegistry.getType("ENABLE");
  SqlTokenType MYSQL_ENDS = SqlTokenRegistry.getType("ENDS");
  SqlTokenType MYSQL_EVERY = SqlTokenRegistry.getType("EVERY");
  SqlTokenType MYSQL_PRESERVE = SqlTokenRegistry.getType("PRESERVE");
  SqlTokenType MYSQL_SLAVE = SqlTokenRegistry.getType("SLAVE");
  SqlTokenType MYSQL_STARTS = SqlTokenRegistry.getType("STARTS");
  SqlTokenType MYSQL_STORED = SqlTokenRegistry.getType("STORED");
  SqlTokenType MYSQL_VIRTUAL = SqlTokenRegistry.getType("VIRTUAL");
}
