/*
 * Maps Greenplum syntax-tree node types to the PSI classes that represent them. Where no Greenplum
 * class exists, it reuses generic SQL and Postgres classes. The class's static initializer first
 * asks the token registry to initialize the element-type interfaces in order. The mapping itself
 * lives in the nested LazyData holder and is handed to callers through getStaticInfo. The static
 * helpers look up composite and token types, adding the GPLUM_ prefix to composite names.
 */
package com.intellij.sql.dialects.greenplum;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.greenplum.psi.GPlumCreateAggregateStatement;
import com.intellij.sql.dialects.greenplum.psi.GPlumCreateFunctionStatement;
import com.intellij.sql.dialects.greenplum.psi.GPlumCreateTableStatement;
import com.intellij.sql.dialects.postgres.psi.PgClusterStatementImpl;
import com.intellij.sql.dialects.postgres.psi.PgCreateOperatorStatementImpl;
import com.intellij.sql.dialects.postgres.psi.PgCreatePreparedStatement;
import com.intellij.sql.dialects.postgres.psi.PgCreateRuleStatement;
import com.intellij.sql.dialects.postgres.psi.PgCreateTriggerStatementImpl;
import com.intellij.sql.dialects.postgres.psi.PgParameterDefinitionImpl;
import com.intellij.sql.dialects.postgres.psi.PgRaiseStatement;
import com.intellij.sql.dialects.postgres.psi.PgUsingTableListClauseImpl;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.impl.SqlAlterStatementImpl;
import com.intellij.sql.psi.impl.SqlClauseImpl;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateTypeStatementImpl;
import com.intellij.sql.psi.impl.SqlInjectableRawInput;
import com.intellij.sql.psi.impl.SqlLikeTableClauseImpl;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import com.intellij.sql.util.SqlTokenRegistry;

public class GPlumElementFactory extends SqlElementFactory implements GPlumElementTypes.All {
  static {
    // Runs once when this class is initialized, which happens before any instance method such as
    // getStaticInfo can touch LazyData. As a result, the interface constants that LazyData
    // registers already exist when the map is built.
    SqlTokenRegistry.ensureInterfacesAreInitializedInOrder(GPlumElementFactory.class);
  }

  @Override
  protected Info getStaticInfo() {
    // LazyData is a holder class, so the JVM fills the map only on the first call here. Java class
    // initialization guarantees that the fill happens once, even if several threads call at the
    // same time.
    return LazyData.ourMap;
  }

  /**
   * Passes the prefix to the inherited getCompositeType as its own argument, unlike findComposite,
   * which joins the prefix to the name itself.
   */
  static IElementType composite(final String s) {
    return getCompositeType(s, "GPLUM_");
  }

  static SqlTokenType token(String name) {
    return SqlTokenRegistry.getType(name);
  }

  /**
   * Joins the prefix to the name before the lookup; for example, findComposite("RENAME_STATEMENT")
   * asks the registry for "GPLUM_RENAME_STATEMENT".
   */
  static IElementType findComposite(final String s) {
    return SqlTokenRegistry.findCompositeType("GPLUM_" + s);
  }

  private static class LazyData {
    /**
     * Shared table from element type to implementation class, filled entirely by the static block
     * below during class initialization.
     */
    static final Info ourMap = new Info();

    static {
      // The default registrations go in first. The calls below then register the Greenplum
      // choices, including some keys from the generic SqlCompositeElementTypes such as the
      // create-table and parameter-definition types.
      getDefaultRegistrations(ourMap);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT, GPlumCreateTableStatement.class);
      // Parameters, rules, prepared statements, operators, triggers, CLUSTER, RAISE and the USING
      // table list reuse the Postgres PSI classes rather than Greenplum ones.
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_PARAMETER_DEFINITION, PgParameterDefinitionImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_FUNCTION_STATEMENT, GPlumCreateFunctionStatement.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_RULE_STATEMENT, PgCreateRuleStatement.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_TYPE_STATEMENT, SqlCreateTypeStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_AGGREGATE_STATEMENT, GPlumCreateAggregateStatement.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_PREPARED_STATEMENT, PgCreatePreparedStatement.class);
      // Object kinds with no dedicated class here use the generic SqlCreateStatementImpl. Their
      // stub element types in GPlumElementTypes still record which reference type names the
      // created object.
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_GROUP_STATEMENT, SqlCreateStatementImpl.class);

      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_CONVERSION_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_EXTENSION_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_PROTOCOL_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_RESOURCE_QUEUE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_RESOURCE_GROUP_STATEMENT, SqlCreateStatementImpl.class);

      // External tables share GPlumCreateTableStatement with ordinary CREATE TABLE, although their
      // element type is built around a foreign-table reference.
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_EXTERNAL_TABLE_STATEMENT, GPlumCreateTableStatement.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_LANGUAGE_STATEMENT, SqlCreateStatementImpl.class);

      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_OPERATOR_STATEMENT, PgCreateOperatorStatementImpl.class);

      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_OPERATOR_CLASS_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_OPERATOR_FAMILY_STATEMENT, SqlCreateStatementImpl.class);

      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_TEXT_SEARCH_CONFIGURATION_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_TEXT_SEARCH_DICTIONARY_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_TEXT_SEARCH_PARSER_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_TEXT_SEARCH_TEMPLATE_STATEMENT, SqlCreateStatementImpl.class);

      // Both the generic ALTER types and the Greenplum-specific ones map to the common
      // SqlAlterStatementImpl.
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_ALTER_SEQUENCE_STATEMENT, SqlAlterStatementImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_ALTER_FUNCTION_STATEMENT, SqlAlterStatementImpl.class);

      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_ALTER_TYPE_STATEMENT, SqlAlterStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_ALTER_OPERATOR_STATEMENT, SqlAlterStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_ALTER_RULE_STATEMENT, SqlAlterStatementImpl.class);

      registerImplementation(ourMap, GPlumElementTypes.Misc.GPLUM_CLUSTER_STATEMENT, PgClusterStatementImpl.class);
      // RENAME, and CALL below, get only the plain statement class with no extra behavior.
      registerImplementation(ourMap, GPlumElementTypes.Misc.GPLUM_RENAME_STATEMENT, SqlStatementImpl.class);

      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CALL_STATEMENT, SqlStatementImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Misc.GPLUM_RAISE_STATEMENT, PgRaiseStatement.class);

      // INHERITS reuses the class written for the LIKE table clause.
      registerImplementation(ourMap, GPlumElementTypes.Misc.GPLUM_INHERITS_TABLE_CLAUSE, SqlLikeTableClauseImpl.class);
      registerImplementation(ourMap, GPlumElementTypes.Misc.GPLUM_USING_TABLE_LIST_CLAUSE, PgUsingTableListClauseImpl.class);

      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_INJECTABLE_RAW_INPUT, SqlInjectableRawInput.class);

      registerImplementation(ourMap, GPlumElementTypes.Stubs.GPLUM_CREATE_TRIGGER_STATEMENT, PgCreateTriggerStatementImpl.class);
      // This key comes from GPlumTypes rather than GPlumElementTypes, and it maps to the generic
      // clause class.
      registerImplementation(ourMap, GPlumTypes.GPLUM_EXTERNAL_TABLE_ERROR_HANDLING, SqlClauseImpl.class);
    }
  }
}
