package com.intellij.sql.dialects.cassandra;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * Every type of the CQL dialect in one place: its keyword tokens, the punctuation its builder looks at and the nodes of
 * its grammar.
 */
public interface CassTypes extends CassTokens {
  /**
   * An alias, not a new token: the builder compares element types by identity, so a separate CQL
   * parenthesis type would never match what the lexer yields.
   */
  IElementType CASS_LEFT_PAREN = SqlTokens.SQL_LEFT_PAREN;
  /**
   * {key: value, ...} or {value, ...}: a map or a set (keyspace replication, table compaction, an aggregate's INITCOND).
   */
  IElementType CASS_SET_OR_MAP_LITERAL = SqlTokenRegistry.getCompositeType("CASS_SET_OR_MAP_LITERAL");
  /**
   * CREATE AGGREGATE name (types) SFUNC f STYPE t [FINALFUNC f] [INITCOND value].
   */
  IElementType CASS_CREATE_AGGREGATE_STATEMENT =
    SqlDefinitionStubElementType.getDefinitionType("CASS_CREATE_AGGREGATE_STATEMENT", SqlCompositeElementTypes.SQL_AGGREGATE_REFERENCE);
}
