package com.intellij.sql.dialects.mysql;

import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The reserved words of MySQL (those a statement reads): a name that is one of them is written in
 * backquotes.
 */
public interface MysqlReservedKeywords {
  /**
   * Interface fields are public, static and final. Each is set by looking up its text in the token
   * registry when the interface is initialized.
   */
  SqlTokenType MYSQL_ADD = SqlTokenRegistry.getType("ADD");
  SqlTokenType MYSQL_ALL = SqlTokenRegistry.getType("ALL");
  SqlTokenType MYSQL_ALTER = SqlTokenRegistry.getType("ALTER");
  SqlTokenType MYSQL_AND = SqlTokenRegistry.getType("AND");
  SqlTokenType MYSQL_AS = SqlTokenRegistry.getType("AS");
  SqlTokenType MYSQL_ASC = SqlTokenRegistry.getType("ASC");
  SqlTokenType MYSQL_BETWEEN = SqlTokenRegistry.getType("BETWEEN");
  SqlTokenType MYSQL_BY = SqlTokenRegistry.getType("BY");
  SqlTokenType MYSQL_CALL = SqlTokenRegistry.getType("CALL");
  SqlTokenType MYSQL_CASE = SqlTokenRegistry.getType("CASE");
  SqlTokenType MYSQL_CHECK = SqlTokenRegistry.getType("CHECK");
  SqlTokenType MYSQL_COLUMN = SqlTokenRegistry.getType("COLUMN");
  SqlTokenType MYSQL_CONSTRAINT = SqlTokenRegistry.getType("CONSTRAINT");
  SqlTokenType MYSQL_CREATE = SqlTokenRegistry.getType("CREATE");
  SqlTokenType MYSQL_CROSS = SqlTokenRegistry.getType("CROSS");
  SqlTokenType MYSQL_DATABASE = SqlTokenRegistry.getType("DATABASE");
  SqlTokenType MYSQL_DATABASES = SqlTokenRegistry.getType("DATABASES");
  SqlTokenType MYSQL_DEFAULT = SqlTokenRegistry.getType("DEFAULT");
  SqlTokenType MYSQL_DELETE = SqlTokenRegistry.getType("DELETE");
  SqlTokenType MYSQL_DESC = SqlTokenRegistry.getType("DESC");
  SqlTokenType MYSQL_DISTINCT = SqlTokenRegistry.getType("DISTINCT");
  SqlTokenType MYSQL_DROP = SqlTokenRegistry.getType("DROP");
  SqlTokenType MYSQL_ELSE = SqlTokenRegistry.getType("ELSE");
  SqlTokenType MYSQL_EXISTS = SqlTokenRegistry.getType("EXISTS");
  SqlTokenType MYSQL_FALSE = SqlTokenRegistry.getType("FALSE");
  SqlTokenType MYSQL_FOR = SqlTokenRegistry.getType("FOR");
  SqlTokenType MYSQL_FOREIGN = SqlTokenRegistry.getType("FOREIGN");
  SqlTokenType MYSQL_FROM = SqlTokenRegistry.getType("FROM");
  SqlTokenType MYSQL_GROUP = SqlTokenRegistry.getType("GROUP");
  SqlTokenType MYSQL_HAVING = SqlTokenRegistry.getType("HAVING");
  SqlTokenType MYSQL_IF = SqlTokenRegistry.getType("IF");
  SqlTokenType MYSQL_IGNORE = SqlTokenRegistry.getType("IGNORE");
  SqlTokenType MYSQL_IN = SqlTokenRegistry.getType("IN");
  SqlTokenType MYSQL_INDEX = SqlTokenRegistry.getType("INDEX");
  SqlTokenType MYSQL_INNER = SqlTokenRegistry.getType("INNER");
  SqlTokenType MYSQL_INSERT = SqlTokenRegistry.getType("INSERT");
  SqlTokenType MYSQL_INTO = SqlTokenRegistry.getType("INTO");
  SqlTokenType MYSQL_IS = SqlTokenRegistry.getType("IS");
  SqlTokenType MYSQL_JOIN = SqlTokenRegistry.getType("JOIN");
  SqlTokenType MYSQL_KEY = SqlTokenRegistry.getType("KEY");
  SqlTokenType MYSQL_KILL = SqlTokenRegistry.getType("KILL");
  SqlTokenType MYSQL_LEFT = SqlTokenRegistry.getType("LEFT");
  SqlTokenType MYSQL_LIKE = SqlTokenRegistry.getType("LIKE");
  SqlTokenType MYSQL_LIMIT = SqlTokenRegistry.getType("LIMIT");
  SqlTokenType MYSQL_LOAD = SqlTokenRegistry.getType("LOAD");
  SqlTokenType MYSQL_NOT = SqlTokenRegistry.getType("NOT");
  SqlTokenType MYSQL_NULL = SqlTokenRegistry.getType("NULL");
  SqlTokenType MYSQL_ON = SqlTokenRegistry.getType("ON");
  SqlTokenType MYSQL_OR = SqlTokenRegistry.getType("OR");
  SqlTokenType MYSQL_ORDER = SqlTokenRegistry.getType("ORDER");
  SqlTokenType MYSQL_OUTER = SqlTokenRegistry.getType("OUTER");
  SqlTokenType MYSQL_PRIMARY = SqlTokenRegistry.getType("PRIMARY");
  SqlTokenType MYSQL_REFERENCES = SqlTokenRegistry.getType("REFERENCES");
  SqlTokenType MYSQL_RENAME = SqlTokenRegistry.getType("RENAME");
  SqlTokenType MYSQL_REPLACE = SqlTokenRegistry.getType("REPLACE");
  SqlTokenType MYSQL_RIGHT = SqlTokenRegistry.getType("RIGHT");
  SqlTokenType MYSQL_SELECT = SqlTokenRegistry.getType("SELECT");
  SqlTokenType MYSQL_SET = SqlTokenRegistry.getType("SET");
  SqlTokenType MYSQL_SHOW = SqlTokenRegistry.getType("SHOW");
  SqlTokenType MYSQL_TABLE = SqlTokenRegistry.getType("TABLE");
  SqlTokenType MYSQL_THEN = SqlTokenRegistry.getType("THEN");
  SqlTokenType MYSQL_TO = SqlTokenRegistry.getType("TO");
  SqlTokenType MYSQL_TRIGGER = SqlTokenRegistry.getType("TRIGGER");
  SqlTokenType MYSQL_TRUE = SqlTokenRegistry.getType("TRUE");
  SqlTokenType MYSQL_UNION = SqlTokenRegistry.getType("UNION");
  SqlTokenType MYSQL_UNIQUE = SqlTokenRegistry.getType("UNIQUE");
  SqlTokenType MYSQL_UNSIGNED = SqlTokenRegistry.getType("UNSIGNED");
  SqlTokenType MYSQL_UPDATE = SqlTokenRegistry.getType("UPDATE");
  SqlTokenType MYSQL_USE = SqlTokenRegistry.getType("USE");
  SqlTokenType MYSQL_USING = SqlTokenRegistry.getType("USING");
  SqlTokenType MYSQL_VALUES = SqlTokenRegistry.getType("VALUES");
  SqlTokenType MYSQL_WHEN = SqlTokenRegistry.getType("WHEN");
  SqlTokenType MYSQL_WHERE = SqlTokenRegistry.getType("WHERE");
  SqlTokenType MYSQL_WITH = SqlTokenRegistry.getType("WITH");
}
