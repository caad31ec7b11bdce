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

  public boolean POST_OPT_WRAP_1 = false;
  public boolean POST_OPT_WRAP_2 = false;
  public boolean POST_OPT_ALIGN = false;
  public boolean POST_OPT_INDENT = true;

  public String PRIMARY_KEY_NAME_TEMPLATE = "{table}_pk";
  public String FOREIGN_KEY_NAME_TEMPLATE = "{table}_{target}_{columns}_fk";
  public String INDEX_NAME_TEMPLATE = "{table}_{columns}_index";

  public SqlCodeStyleSettings(CodeStyleSettings container) {
  }
}
