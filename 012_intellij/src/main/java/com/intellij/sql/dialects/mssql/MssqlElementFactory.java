/*
 * Supplies the MSSQL table that maps parse-tree element types to the PSI implementation classes
 * used to build their nodes. The table lives in the nested LazyData holder, whose static
 * initializer runs only when getStaticInfo first reads it. That initializer fills the table with
 * the base factory's default registrations, then registers MSSQL-only statements and clauses, and
 * MSSQL classes for several shared SQL types. The class's own static block calls SqlTokenRegistry
 * during class initialization, which always comes before any instance can call getStaticInfo. The
 * static composite and token helpers turn string ids into element and token types.
 */
package com.intellij.sql.dialects.mssql;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.mssql.psi.MssqlAlterFunctionStatementImpl;
import com.intellij.sql.dialects.mssql.psi.MssqlAlterProcedureStatementImpl;
import com.intellij.sql.dialects.mssql.psi.MssqlCallStatementImpl;
import com.intellij.sql.dialects.mssql.psi.MssqlCreateTriggerStatementImpl;
import com.intellij.sql.dialects.mssql.psi.MssqlOutputClauseImpl;
import com.intellij.sql.dialects.mssql.psi.MssqlTryCatchStatement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.impl.SqlAlterStatementImpl;
import com.intellij.sql.psi.impl.SqlBatchBlockImpl;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateTypeStatementImpl;
import com.intellij.sql.psi.impl.SqlSequenceValueExpressionImpl;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import com.intellij.sql.util.SqlTokenRegistry;

class MssqlElementFactory extends SqlElementFactory implements MssqlElementTypes.All {
  /**
   * Holder idiom: the JVM initializes this nested class on the first read of ourMap, exactly once
   * and thread-safely, so the table is built lazily without explicit locking.
   */
  private static class LazyData {
    static final Info ourMap;
    static {
      ourMap = new Info();
      // Generic registrations are filled in first; the lines below then add the MSSQL element
      // types and give MSSQL classes to some shared types such as call, trigger and returning
      // clause.
      getDefaultRegistrations(ourMap);

      registerImplementation(ourMap, Misc.MSSQL_SEQUENCE_VALUE_EXPRESSION, SqlSequenceValueExpressionImpl.class);

      // Nearly every MSSQL CREATE statement here shares the generic SqlCreateStatementImpl; CREATE
      // TYPE is the one exception and gets the type-specific class.
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_ASSEMBLY_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_ENCRYPTION_KEY_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_AVAILABILITY_GROUP_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_BROKER_PRIORITY_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_CERTIFICATE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_CONTRACT_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_CREDENTIAL_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_CRYPTOGRAPHIC_PROVIDER_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_AUDIT_SPECIFICATION_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_DEFAULT_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_ENDPOINT_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_EVENT_NOTIFICATION_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_EVENT_SESSION_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_EXTERNAL_DATA_SOURCE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_EXTERNAL_FILE_FORMAT_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_FULLTEXT_CATALOG_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_STOPLIST_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_LOGIN_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_MESSAGE_TYPE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_PARTITION_FUNCTION_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_PARTITION_SCHEME_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_QUEUE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_REMOTE_SERVICE_BINDING_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_RESOURCE_POOL_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_ROUTE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_RULE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_SERVER_AUDIT_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_SERVICE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_STATISTICS_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_TYPE_STATEMENT, SqlCreateTypeStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_WORKLOAD_GROUP_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_CREATE_XML_SCHEMA_COLLECTION_STATEMENT, SqlCreateStatementImpl.class);

      registerImplementation(ourMap, Stubs.MSSQL_CREATE_SECURITY_POLICY_STATEMENT, SqlCreateStatementImpl.class);

      // ALTER FUNCTION and ALTER PROCEDURE in their MSSQL stub forms get dialect classes, while
      // the shared SQL_ALTER_FUNCTION_STATEMENT type registered further down stays on the generic
      // alter implementation.
      registerImplementation(ourMap, Stubs.MSSQL_ALTER_FUNCTION_STATEMENT, MssqlAlterFunctionStatementImpl.class);
      registerImplementation(ourMap, Stubs.MSSQL_ALTER_PROCEDURE_STATEMENT, MssqlAlterProcedureStatementImpl.class);

      // Batch blocks are built with the generic batch-block class rather than an MSSQL one.
      registerImplementation(ourMap, Misc.MSSQL_BATCH_BLOCK, SqlBatchBlockImpl.class);

      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CALL_STATEMENT, MssqlCallStatementImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_ALTER_FUNCTION_STATEMENT, SqlAlterStatementImpl.class);
      registerImplementation(ourMap, Misc.MSSQL_TRY_CATCH_STATEMENT, MssqlTryCatchStatement.class);
      // A CATCH clause is built as a plain block statement, and the surrounding TRY...CATCH has
      // its own MSSQL class.
      registerImplementation(ourMap, Misc.MSSQL_CATCH_CLAUSE, SqlBlockStatementImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_TRIGGER_STATEMENT, MssqlCreateTriggerStatementImpl.class);
      // In this dialect, the shared returning-clause type is built as an MSSQL output clause.
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_RETURNING_CLAUSE, MssqlOutputClauseImpl.class);

      registerImplementation(ourMap, Misc.MSSQL_KILL_STATEMENT, SqlStatementImpl.class);
    }
  }

  static {
    // Runs once during class initialization, so it completes before any factory instance exists
    // and before getStaticInfo can trigger LazyData.
    SqlTokenRegistry.ensureInterfacesAreInitializedInOrder(MssqlElementFactory.class);
  }

  @Override
  protected Info getStaticInfo() {
    return LazyData.ourMap;
  }

  /**
   * The id goes to the base getCompositeType together with the fixed MSSQL_ prefix, so callers
   * pass only the bare id.
   */
  static IElementType composite(String id) {
    return getCompositeType(id, "MSSQL_");
  }

  /**
   * Token types are looked up by id in the shared SqlTokenRegistry, not in a dialect-local table.
   */
  static SqlTokenType token(String id) {
    return SqlTokenRegistry.getType(id);
  }
}
