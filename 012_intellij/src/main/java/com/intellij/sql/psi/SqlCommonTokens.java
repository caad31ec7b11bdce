package com.intellij.sql.psi;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The tokens of SQL text other than keywords: names, literals, comments, punctuation and operators, each
 * with its text where it has one fixed text (so that a dialect's token("(") is SQL_LEFT_PAREN).
 */
public interface SqlCommonTokens {
  /**
   * Names, literals, comments and parameters vary in text, so they are registered without one and
   * no lookup by text finds them.
   */
  SqlTokenType SQL_IDENT = SqlTokenRegistry.getTokenType("SQL_IDENT");
  SqlTokenType SQL_IDENT_DELIMITED = SqlTokenRegistry.getStringTokenType("SQL_IDENT_DELIMITED");
  SqlTokenType SQL_STRING_TOKEN = SqlTokenRegistry.getStringTokenType("SQL_STRING_TOKEN");
  SqlTokenType SQL_INTEGER_TOKEN = SqlTokenRegistry.getTokenType("SQL_INTEGER_TOKEN");
  SqlTokenType SQL_FLOAT_TOKEN = SqlTokenRegistry.getTokenType("SQL_FLOAT_TOKEN");
  SqlTokenType SQL_BYTES_TOKEN = SqlTokenRegistry.getTokenType("SQL_BYTES_TOKEN");
  SqlTokenType SQL_BIT_STRING_TOKEN = SqlTokenRegistry.getTokenType("SQL_BIT_STRING_TOKEN");
  SqlTokenType SQL_CUSTOM_LQUOTE = SqlTokenRegistry.getTokenType("SQL_CUSTOM_LQUOTE");
  SqlTokenType SQL_CUSTOM_RQUOTE = SqlTokenRegistry.getTokenType("SQL_CUSTOM_RQUOTE");
  SqlTokenType SQL_CUSTOM_QUOTED_STRING_TOKEN = SqlTokenRegistry.getTokenType("SQL_CUSTOM_QUOTED_STRING_TOKEN");
  SqlTokenType SQL_LINE_COMMENT = SqlTokenRegistry.getTokenType("SQL_LINE_COMMENT");
  SqlTokenType SQL_BLOCK_COMMENT = SqlTokenRegistry.getTokenType("SQL_BLOCK_COMMENT");
  SqlTokenType SQL_RAW_INPUT = SqlTokenRegistry.getTokenType("SQL_RAW_INPUT");
  SqlTokenType SQL_PARAMETER_TOKEN = SqlTokenRegistry.getTokenType("SQL_PARAMETER_TOKEN");
  /**
   * Each fixed text in this interface is registered once only, so a lookup by text finds exactly
   * one token type.
   */
  SqlTokenType SQL_COMMA = SqlTokenRegistry.getTokenType("SQL_COMMA", ",");
  SqlTokenType SQL_SEMICOLON = SqlTokenRegistry.getTokenType("SQL_SEMICOLON", ";");
  SqlTokenType SQL_PERIOD = SqlTokenRegistry.getTokenType("SQL_PERIOD", ".");
  SqlTokenType SQL_LEFT_PAREN = SqlTokenRegistry.getTokenType("SQL_LEFT_PAREN", "(");
  SqlTokenType SQL_RIGHT_PAREN = SqlTokenRegistry.getTokenType("SQL_RIGHT_PAREN", ")");
  SqlTokenType SQL_LEFT_BRACKET = SqlTokenRegistry.getTokenType("SQL_LEFT_BRACKET", "[");
  SqlTokenType SQL_RIGHT_BRACKET = SqlTokenRegistry.getTokenType("SQL_RIGHT_BRACKET", "]");
  SqlTokenType SQL_LEFT_BRACE = SqlTokenRegistry.getTokenType("SQL_LEFT_BRACE", "{");
  SqlTokenType SQL_RIGHT_BRACE = SqlTokenRegistry.getTokenType("SQL_RIGHT_BRACE", "}");
  SqlTokenType SQL_COLON = SqlTokenRegistry.getTokenType("SQL_COLON", ":");
  SqlTokenType SQL_DOUBLE_COLON = SqlTokenRegistry.getTokenType("SQL_DOUBLE_COLON", "::");
  SqlTokenType SQL_DOLLAR = SqlTokenRegistry.getTokenType("SQL_DOLLAR", "$");
  SqlTokenType SQL_AT_SIGN = SqlTokenRegistry.getTokenType("SQL_AT_SIGN", "@");
  SqlTokenType SQL_QUESTION_MARK = SqlTokenRegistry.getTokenType("SQL_QUESTION_MARK", "?");
  SqlTokenType SQL_ASTERISK = SqlTokenRegistry.getTokenType("SQL_ASTERISK", "*");
  SqlTokenType SQL_OP_PLUS = SqlTokenRegistry.getTokenType("SQL_OP_PLUS", "+");
  SqlTokenType SQL_OP_MINUS = SqlTokenRegistry.getTokenType("SQL_OP_MINUS", "-");
  SqlTokenType SQL_OP_DIV = SqlTokenRegistry.getTokenType("SQL_OP_DIV", "/");
  SqlTokenType SQL_OP_MODULO = SqlTokenRegistry.getTokenType("SQL_OP_MODULO", "%");
  SqlTokenType SQL_OP_EQ = SqlTokenRegistry.getTokenType("SQL_OP_EQ", "=");
  /**
   * A separate type from SQL_OP_EQ, so a check for one of them never matches the other.
   */
  SqlTokenType SQL_OP_EQEQ = SqlTokenRegistry.getTokenType("SQL_OP_EQEQ", "==");
  /**
   * Each not-equal spelling is its own type; comparing against SQL_OP_NEQ alone misses "!=" and
   * "~=".
   */
  SqlTokenType SQL_OP_NEQ = SqlTokenRegistry.getTokenType("SQL_OP_NEQ", "<>");
  SqlTokenType SQL_OP_NEQ2 = SqlTokenRegistry.getTokenType("SQL_OP_NEQ2", "!=");
  SqlTokenType SQL_OP_NEQ3 = SqlTokenRegistry.getTokenType("SQL_OP_NEQ3", "~=");
  SqlTokenType SQL_OP_LT = SqlTokenRegistry.getTokenType("SQL_OP_LT", "<");
  SqlTokenType SQL_OP_GT = SqlTokenRegistry.getTokenType("SQL_OP_GT", ">");
  SqlTokenType SQL_OP_LE = SqlTokenRegistry.getTokenType("SQL_OP_LE", "<=");
  SqlTokenType SQL_OP_GE = SqlTokenRegistry.getTokenType("SQL_OP_GE", ">=");
  SqlTokenType SQL_OP_NOT_LT = SqlTokenRegistry.getTokenType("SQL_OP_NOT_LT", "!<");
  SqlTokenType SQL_OP_NOT_GT = SqlTokenRegistry.getTokenType("SQL_OP_NOT_GT", "!>");
  SqlTokenType SQL_OP_NULLSAFE_EQ = SqlTokenRegistry.getTokenType("SQL_OP_NULLSAFE_EQ", "<=>");
  SqlTokenType SQL_OP_NOT2 = SqlTokenRegistry.getTokenType("SQL_OP_NOT2", "!");
  SqlTokenType SQL_OP_LOGICAL_OR = SqlTokenRegistry.getTokenType("SQL_OP_LOGICAL_OR", "||");
  SqlTokenType SQL_OP_LOGICAL_AND = SqlTokenRegistry.getTokenType("SQL_OP_LOGICAL_AND", "&&");
  SqlTokenType SQL_OP_BITWISE_AND = SqlTokenRegistry.getTokenType("SQL_OP_BITWISE_AND", "&");
  SqlTokenType SQL_OP_BITWISE_OR = SqlTokenRegistry.getTokenType("SQL_OP_BITWISE_OR", "|");
  SqlTokenType SQL_OP_BITWISE_XOR = SqlTokenRegistry.getTokenType("SQL_OP_BITWISE_XOR", "^");
  SqlTokenType SQL_OP_INVERT = SqlTokenRegistry.getTokenType("SQL_OP_INVERT", "~");
  SqlTokenType SQL_OP_LEFT_SHIFT = SqlTokenRegistry.getTokenType("SQL_OP_LEFT_SHIFT", "<<");
  SqlTokenType SQL_OP_RIGHT_SHIFT = SqlTokenRegistry.getTokenType("SQL_OP_RIGHT_SHIFT", ">>");
  SqlTokenType SQL_OP_ASSIGN = SqlTokenRegistry.getTokenType("SQL_OP_ASSIGN", ":=");
  SqlTokenType SQL_OP_PLUS_EQ = SqlTokenRegistry.getTokenType("SQL_OP_PLUS_EQ", "+=");
  SqlTokenType SQL_OP_MINUS_EQ = SqlTokenRegistry.getTokenType("SQL_OP_MINUS_EQ", "-=");
  SqlTokenType SQL_OP_MUL_EQ = SqlTokenRegistry.getTokenType("SQL_OP_MUL_EQ", "*=");
  SqlTokenType SQL_OP_DIV_EQ = SqlTokenRegistry.getTokenType("SQL_OP_DIV_EQ", "/=");
  SqlTokenType SQL_OP_MODULO_EQ = SqlTokenRegistry.getTokenType("SQL_OP_MODULO_EQ", "%=");
  SqlTokenType SQL_OP_BITWISE_AND_EQ = SqlTokenRegistry.getTokenType("SQL_OP_BITWISE_AND_EQ", "&=");
  SqlTokenType SQL_OP_BITWISE_OR_EQ = SqlTokenRegistry.getTokenType("SQL_OP_BITWISE_OR_EQ", "|=");
  SqlTokenType SQL_OP_BITWISE_XOR_EQ = SqlTokenRegistry.getTokenType("SQL_OP_BITWISE_XOR_EQ", "^=");
  /**
   * Kept with the common tokens despite its prefix, so token("=>") finds it in every dialect.
   */
  SqlTokenType ORA_OP_NAMED_PARAM_BINDING = SqlTokenRegistry.getTokenType("ORA_OP_NAMED_PARAM_BINDING", "=>");
  /**
   * PG_OP_ABS and PG_OP_CUSTOM have no fixed text, so no lookup by text finds them.
   */
  SqlTokenType PG_OP_ABS = SqlTokenRegistry.getTokenType("PG_OP_ABS");
  SqlTokenType PG_OP_BITWISE_XOR = SqlTokenRegistry.getTokenType("PG_OP_BITWISE_XOR", "#");
  SqlTokenType PG_OP_PRIME = SqlTokenRegistry.getTokenType("PG_OP_PRIME", "!!");
  SqlTokenType PG_OP_CUSTOM = SqlTokenRegistry.getTokenType("PG_OP_CUSTOM");
  /**
   * The Java escape makes the text a single backslash.
   */
  SqlTokenType PG_PSQL_BACKSLASH = SqlTokenRegistry.getTokenType("PG_PSQL_BACKSLASH", "\\");
  /**
   * The text is two characters: a backslash, then a period.
   */
  SqlTokenType PG_COPY_TERMINATOR = SqlTokenRegistry.getTokenType("PG_COPY_TERMINATOR", "\\.");

  /**
   * The same token under the name the operator has where it means something else (the asterisk also
   * multiplies, "||" also concatenates, "~" also inverts bits, "::" casts in PostgreSQL).
   */
  SqlTokenType SQL_OP_MUL = SQL_ASTERISK;
  /**
   * These are aliases, not new registrations: SQL_OP_CONCAT == SQL_OP_LOGICAL_OR, so the type
   * alone cannot tell the two meanings apart and the surrounding syntax has to.
   */
  SqlTokenType SQL_OP_CONCAT = SQL_OP_LOGICAL_OR;
  SqlTokenType SQL_OP_BITWISE_NOT = SQL_OP_INVERT;
  SqlTokenType PG_OP_TYPE_CAST = SQL_DOUBLE_COLON;

  /**
   * Only the host's white-space type; SQL has no white-space token of its own here.
   */
  TokenSet WS_TOKENS = TokenSet.create(TokenType.WHITE_SPACE);
  TokenSet COMMENT_TOKENS = TokenSet.create(SQL_LINE_COMMENT, SQL_BLOCK_COMMENT);
  /**
   * Delimited identifiers, bytes and bit strings are left out; only these two literal kinds count
   * as strings.
   */
  TokenSet STRING_TOKENS = TokenSet.create(SQL_STRING_TOKEN, SQL_CUSTOM_QUOTED_STRING_TOKEN);
  /**
   * Byte and bit-string literals are not numbers in this set.
   */
  TokenSet NUMBER_TOKENS = TokenSet.create(SQL_INTEGER_TOKEN, SQL_FLOAT_TOKEN);
  /**
   * The semicolon is the only statement separator in this set.
   */
  TokenSet STATEMENT_SEPARATORS = TokenSet.create(SQL_SEMICOLON);
}
