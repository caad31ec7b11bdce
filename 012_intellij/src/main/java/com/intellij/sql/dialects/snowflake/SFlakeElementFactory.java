/*
 * Builds PSI elements for Snowflake SQL by binding composite element types to implementation
 * classes. The static initializer runs the registry's interface-initialization helper when the
 * class loads. The binding table lives in LazyData and is filled once, on first getStaticInfo
 * call: it starts with the default registrations, then adds the Snowflake CREATE statements and
 * several shared statement types. composite and token resolve element types by name, with
 * composite passing the "SFLAKE_" prefix.
 */
package com.intellij.sql.dialects.snowflake;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.impl.SqlAlterStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlNamedQueryDefinitionImpl;
import com.intellij.sql.psi.impl.SqlPivotedQueryExpressionImpl;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import com.intellij.sql.util.SqlTokenRegistry;

class SFlakeElementFactory extends SqlElementFactory implements SFlakeElementTypes.All {
  static {
    // Runs at class load, before any element type is resolved through this factory.
    SqlTokenRegistry.ensureInterfacesAreInitializedInOrder(SFlakeElementFactory.class);
  }
  @Override
  protected Info getStaticInfo() {
    return LazyData.ourMap;
  }

  static IElementType composite(String name) {
    // The "SFLAKE_" prefix is passed along with the name to the inherited lookup.
    return getCompositeType(name, "SFLAKE_");
  }

  static SqlTokenType token(String name) {
    // Token types are looked up by name in the shared registry.
    return SqlTokenRegistry.getType(name);
  }

  private static class LazyData {
    private static final Info ourMap = new Info();
    static {
      // The default registrations are added before the dialect-specific entries below.
      getDefaultRegistrations(ourMap);
      // Each Snowflake CREATE statement reuses the generic CREATE statement implementation.
      registerImplementation(ourMap, SFlakeElementTypes.Stubs.SFLAKE_CREATE_FILE_FORMAT_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, SFlakeElementTypes.Stubs.SFLAKE_CREATE_MANAGED_ACCOUNT_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, SFlakeElementTypes.Stubs.SFLAKE_CREATE_NETWORK_POLICY_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, SFlakeElementTypes.Stubs.SFLAKE_CREATE_PIPE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, SFlakeElementTypes.Stubs.SFLAKE_CREATE_RESOURCE_MONITOR_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, SFlakeElementTypes.Stubs.SFLAKE_CREATE_SHARE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, SFlakeElementTypes.Stubs.SFLAKE_CREATE_STAGE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, SFlakeElementTypes.Stubs.SFLAKE_CREATE_WAREHOUSE_STATEMENT, SqlCreateStatementImpl.class);

      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_ALTER_FUNCTION_STATEMENT, SqlAlterStatementImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_NAMED_QUERY_DEFINITION, SqlNamedQueryDefinitionImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CALL_STATEMENT, SqlStatementImpl.class);
      // Pivoted queries use the ByValues variant of the pivot implementation.
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_PIVOTED_QUERY_EXPRESSION, SqlPivotedQueryExpressionImpl.ByValues.class);
    }
  }
}
