/*
 * Declares the Vertica reserved keywords as token types, each built once when the interface is
 * initialised by VerticaElementFactory.token from its uppercase spelling. VerticaTokens combines
 * them with the optional keywords.
 */
package com.intellij.sql.dialects.vertica;

import com.intellij.sql.psi.SqlTokenType;

import static com.intellij.sql.dialects.vertica.VerticaElementFactory.token;

/**
 * Interface fields are implicitly public static final, so any type that extends this interface,
 * such as VerticaTokens, inherits these names. Entries are in alphabetical order of their keyword
 * text.
 */
public interface VerticaReservedKeywords {

  SqlTokenType VERT_ALL = token("ALL");

  /**
   * ANALYSE and ANALYZE are two separate tokens, so both spellings are reserved independently.
   */
  SqlTokenType VERT_ANALYSE = token("ANALYSE");

  SqlTokenType VERT_ANALYZE = token("ANALYZE");

  SqlTokenType VERT_AND = token("AND");

  SqlTokenType VERT_ANY = token("ANY");

  SqlTokenType VERT_ARRAY = token("ARRAY");

  SqlTokenType VERT_AS = token("AS");

  SqlTokenType VERT_ASC = token("ASC");

  SqlTokenType VERT_AUTHORIZATION = token("AUTHORIZATION");

  SqlTokenType VERT_BETWEEN = token("BETWEEN");

  SqlTokenType VERT_BINARY = token("BINARY");

  SqlTokenType VERT_BOTH = token("BOTH");

  SqlTokenType VERT_CASE = token("CASE");

  SqlTokenType VERT_CAST = token("CAST");

  SqlTokenType VERT_CHECK = token("CHECK");

  SqlTokenType VERT_COLLATE = token("COLLATE");

  SqlTokenType VERT_COLUMN = token("COLUMN");

  SqlTokenType VERT_CONSTRAINT = token("CONSTRAINT");

  SqlTokenType VERT_CORRELATION = token("CORRELATION");

  SqlTokenType VERT_CREATE = token("CREATE");

  SqlTokenType VERT_CROSS = token("CROSS");

  /**
   * The underscore belongs to the keyword, so each CURRENT_ name is a single token rather than
   * CURRENT followed by another word.
   */
  SqlTokenType VERT_CURRENT_DATABASE = token("CURRENT_DATABASE");

  SqlTokenType VERT_CURRENT_DATE = token("CURRENT_DATE");

  SqlTokenType VERT_CURRENT_SCHEMA = token("CURRENT_SCHEMA");

  SqlTokenType VERT_CURRENT_TIME = token("CURRENT_TIME");

  SqlTokenType VERT_CURRENT_TIMESTAMP = token("CURRENT_TIMESTAMP");

  SqlTokenType VERT_CURRENT_USER = token("CURRENT_USER");

  SqlTokenType VERT_DEFAULT = token("DEFAULT");

  SqlTokenType VERT_DEFERRABLE = token("DEFERRABLE");

  SqlTokenType VERT_DESC = token("DESC");

  SqlTokenType VERT_DISTINCT = token("DISTINCT");

  SqlTokenType VERT_DO = token("DO");

  SqlTokenType VERT_ELSE = token("ELSE");

  SqlTokenType VERT_ENCODED = token("ENCODED");

  SqlTokenType VERT_END = token("END");

  SqlTokenType VERT_EXCEPT = token("EXCEPT");

  SqlTokenType VERT_FALSE = token("FALSE");

  SqlTokenType VERT_FOR = token("FOR");

  SqlTokenType VERT_FOREIGN = token("FOREIGN");

  SqlTokenType VERT_FREEZE = token("FREEZE");

  SqlTokenType VERT_FROM = token("FROM");

  SqlTokenType VERT_FULL = token("FULL");

  SqlTokenType VERT_GRANT = token("GRANT");

  SqlTokenType VERT_GROUP = token("GROUP");

  SqlTokenType VERT_HAVING = token("HAVING");

  /**
   * ILIKE and ILIKEB have different spellings and so are distinct tokens; the same holds for LIKE
   * and LIKEB below.
   */
  SqlTokenType VERT_ILIKE = token("ILIKE");

  SqlTokenType VERT_ILIKEB = token("ILIKEB");

  SqlTokenType VERT_IN = token("IN");

  SqlTokenType VERT_INITIALLY = token("INITIALLY");

  SqlTokenType VERT_INNER = token("INNER");

  SqlTokenType VERT_INTERSECT = token("INTERSECT");

  SqlTokenType VERT_INTERVAL = token("INTERVAL");

  /**
   * INTERVALYM is its own token, separate from INTERVAL above.
   */
  SqlTokenType VERT_INTERVALYM = token("INTERVALYM");

  SqlTokenType VERT_INTO = token("INTO");

  SqlTokenType VERT_IS = token("IS");

  /**
   * ISNULL is spelled as one word, so it is a token distinct from IS followed by NULL.
   */
  SqlTokenType VERT_ISNULL = token("ISNULL");

  SqlTokenType VERT_JOIN = token("JOIN");

  SqlTokenType VERT_KSAFE = token("KSAFE");

  SqlTokenType VERT_LEADING = token("LEADING");

  SqlTokenType VERT_LEFT = token("LEFT");

  SqlTokenType VERT_LIKE = token("LIKE");

  SqlTokenType VERT_LIKEB = token("LIKEB");

  SqlTokenType VERT_LIMIT = token("LIMIT");

  SqlTokenType VERT_LOCALTIME = token("LOCALTIME");

  SqlTokenType VERT_LOCALTIMESTAMP = token("LOCALTIMESTAMP");

  SqlTokenType VERT_MATCH = token("MATCH");

  SqlTokenType VERT_MINUS = token("MINUS");

  SqlTokenType VERT_NATURAL = token("NATURAL");

  SqlTokenType VERT_NEW = token("NEW");

  SqlTokenType VERT_NOT = token("NOT");

  /**
   * NOTNULL is likewise a single token, separate from NOT and NULL.
   */
  SqlTokenType VERT_NOTNULL = token("NOTNULL");

  SqlTokenType VERT_NULL = token("NULL");

  /**
   * NULLSEQUAL is one token of its own, not a sequence of NULL and other words.
   */
  SqlTokenType VERT_NULLSEQUAL = token("NULLSEQUAL");

  SqlTokenType VERT_OFF = token("OFF");

  SqlTokenType VERT_OFFSET = token("OFFSET");

  SqlTokenType VERT_OLD = token("OLD");

  SqlTokenType VERT_ON = token("ON");

  SqlTokenType VERT_ONLY = token("ONLY");

  SqlTokenType VERT_OR = token("OR");

  SqlTokenType VERT_ORDER = token("ORDER");

  SqlTokenType VERT_OUTER = token("OUTER");

  SqlTokenType VERT_OVER = token("OVER");

  SqlTokenType VERT_OVERLAPS = token("OVERLAPS");

  SqlTokenType VERT_PINNED = token("PINNED");

  SqlTokenType VERT_PLACING = token("PLACING");

  SqlTokenType VERT_PRIMARY = token("PRIMARY");

  SqlTokenType VERT_PROJECTION = token("PROJECTION");

  SqlTokenType VERT_REFERENCES = token("REFERENCES");

  SqlTokenType VERT_RIGHT = token("RIGHT");

  SqlTokenType VERT_SCHEMA = token("SCHEMA");

  SqlTokenType VERT_SEGMENTED = token("SEGMENTED");

  SqlTokenType VERT_SELECT = token("SELECT");

  /**
   * SESSION_USER and USER further down are separate tokens with their own constants.
   */
  SqlTokenType VERT_SESSION_USER = token("SESSION_USER");

  SqlTokenType VERT_SIMILAR = token("SIMILAR");

  SqlTokenType VERT_SOME = token("SOME");

  SqlTokenType VERT_SYSDATE = token("SYSDATE");

  SqlTokenType VERT_TABLE = token("TABLE");

  SqlTokenType VERT_THEN = token("THEN");

  SqlTokenType VERT_TIMESERIES = token("TIMESERIES");

  SqlTokenType VERT_TO = token("TO");

  SqlTokenType VERT_TRAILING = token("TRAILING");

  SqlTokenType VERT_TRUE = token("TRUE");

  SqlTokenType VERT_UNBOUNDED = token("UNBOUNDED");

  SqlTokenType VERT_UNION = token("UNION");

  SqlTokenType VERT_UNIQUE = token("UNIQUE");

  SqlTokenType VERT_UNSEGMENTED = token("UNSEGMENTED");

  SqlTokenType VERT_USER = token("USER");

  SqlTokenType VERT_USING = token("USING");

  SqlTokenType VERT_VERBOSE = token("VERBOSE");

  SqlTokenType VERT_WHEN = token("WHEN");

  SqlTokenType VERT_WHERE = token("WHERE");

  SqlTokenType VERT_WINDOW = token("WINDOW");

  SqlTokenType VERT_WITH = token("WITH");

  SqlTokenType VERT_WITHIN = token("WITHIN");

}
