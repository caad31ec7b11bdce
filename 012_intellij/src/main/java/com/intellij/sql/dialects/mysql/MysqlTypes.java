package com.intellij.sql.dialects.mysql;

import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * Every type of the MySQL dialect in one place: its element types, the statements its parser
 * makes and its keyword tokens.
 */
public interface MysqlTypes extends MysqlElementTypes.All, MysqlTokens {
  /**
   * Each type is found by name in SqlTokenRegistry, so these strings must match the names the
   * types were registered under.
   */
  SqlCompositeElementType MYSQL_LOAD_DATA_STATEMENT = SqlTokenRegistry.getCompositeType("MYSQL_LOAD_DATA_STATEMENT");
  SqlCompositeElementType MYSQL_LOAD_DATA_DML_INSTRUCTION = SqlTokenRegistry.getCompositeType("MYSQL_LOAD_DATA_DML_INSTRUCTION");
  SqlCompositeElementType MYSQL_LOAD_XML_DML_INSTRUCTION = SqlTokenRegistry.getCompositeType("MYSQL_LOAD_XML_DML_INSTRUCTION");
  SqlCompositeElementType MYSQL_DELIMITER_VALUE = SqlTokenRegistry.getCompositeType("MYSQL_DELIMITER_VALUE");
}
