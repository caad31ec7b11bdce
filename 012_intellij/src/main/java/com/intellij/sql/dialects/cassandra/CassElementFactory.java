package com.intellij.sql.dialects.cassandra;

import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.cassandra.psi.CassSqlPrimaryKeyDefinitionImpl;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;

/**
 * The elements of CQL's trees: the common ones; a keyspace, a role and an aggregate as create statements; a primary key
 * with its partition and clustering columns.
 */
public class CassElementFactory extends SqlElementFactory {
  private static final Info ourInfo = new Info();

  static {
    // The common registrations go in first, then CQL's own. Keyspace, role and aggregate use the
    // generic create statement class.
    getDefaultRegistrations(ourInfo);
    registerImplementation(ourInfo, SqlCompositeElementTypes.SQL_CREATE_SCHEMA_STATEMENT, SqlCreateStatementImpl.class);
    registerImplementation(ourInfo, SqlCompositeElementTypes.SQL_CREATE_ROLE_STATEMENT, SqlCreateStatementImpl.class);
    registerImplementation(ourInfo, CassTypes.CASS_CREATE_AGGREGATE_STATEMENT, SqlCreateStatementImpl.class);
    // The primary key gets a class of its own, which sees the partition and clustering lists.
    registerImplementation(ourInfo, SqlCompositeElementTypes.SQL_PRIMARY_KEY_DEFINITION, CassSqlPrimaryKeyDefinitionImpl.class);
  }

  /**
   * One Info, filled once when the class loads, is shared by all instances.
   */
  @Override
  protected Info getStaticInfo() {
    return ourInfo;
  }
}
