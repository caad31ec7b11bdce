package com.intellij.sql.formatter.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

/**
 * The SQL code style: letter case of keywords and identifiers, quoting, the layout of tuples and
 * of the options that follow a clause, and the name templates of generated keys and indices.
 */
public class SqlCodeStyleSettings extends CustomCodeStyleSettings {
  /** Letter case of keywords: 0 upper, 1 lower, 2 as written. */
  public int KEYWORD_CASE = 0;
  /** Letter case of identifiers: 0 upper, 1 lower, 2 as written. */
  public int IDENTIFIER_CASE = 2;
  /** Quoting of identifiers written by the IDE: 0 always, 1 only when needed. */
  public int QUOTE_IDENTIFIER = 1;

  /** Where the closing parenthesis of a tuple goes: 0 at the end of the last line, 1 on its own line. */
  public int CORTEGE_CLOSING = 0;
  public boolean CORTEGE_SPACE_WITHIN_PARENTHESES = false;
  public boolean CORTEGE_SPACE_BEFORE_COMMA = false;
  public boolean CORTEGE_SPACE_AFTER_COMMA = true;

  /** Spaces around an operator: 1 always, 0 where the text had them (at least one around a word), 2 none around a symbol. */
  public int EXPR_SPACE_AROUND_OPERATOR = 1;
  /** Operands of a binary operator in one column when wrapped. */
  public boolean EXPR_BINARY_OP_ALIGN = false;
  public boolean EXPR_CALL_SPACE_BEFORE_COMMA = false;
  public boolean EXPR_CALL_SPACE_AFTER_COMMA = true;

  /** The instructions of ALTER TABLE: 1 each on its own line, 0 as written. */
  public int TABLE_ALTER_INSTRUCTION_WRAP = 2;
  public boolean TABLE_ALTER_INSTRUCTION_ALIGN = false;
  /** The types of the columns of a table in one column. */
  public boolean TABLE_TYPES_ALIGN = false;

  /** The constraints of a column (1), of a table (2), named (3) and foreign keys (4) each on its own line. */
  public boolean CONSTRAINT_WRAP_1 = false;
  public boolean CONSTRAINT_WRAP_2 = false;
  public boolean CONSTRAINT_WRAP_3 = false;
  public boolean CONSTRAINT_WRAP_4 = false;

  /** The statements of CREATE SCHEMA indented. */
  public boolean CREATE_SCHEMA_CONTENT_INDENT = true;

  public boolean POST_OPT_WRAP_1 = false;
  public boolean POST_OPT_WRAP_2 = false;
  public boolean POST_OPT_ALIGN = false;
  public boolean POST_OPT_INDENT = true;

  public String PRIMARY_KEY_NAME_TEMPLATE = "{table}_pk";
  public String FOREIGN_KEY_NAME_TEMPLATE = "{table}_{target}_{columns}_fk";
  public String INDEX_NAME_TEMPLATE = "{table}_{columns}_index";

  public SqlCodeStyleSettings(CodeStyleSettings container) {
    super("SqlCodeStyleSettings", container);
  }
}
