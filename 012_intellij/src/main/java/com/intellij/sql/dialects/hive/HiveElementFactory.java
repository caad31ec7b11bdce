/*
 * Maps Hive PSI element types to their implementation classes for the shared element factory. The
 * mapping is built once in a lazy holder, default registrations first and then Hive-specific
 * entries, and getStaticInfo hands that table to the base factory. Static helpers look up
 * composite types with a HIVE_ prefix and token types by name.
 */
package com.intellij.sql.dialects.hive;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.hive.psi.HiveCreateFunctionStatementImpl;
import com.intellij.sql.dialects.hive.psi.HiveCreateTableStatementImpl;
import com.intellij.sql.dialects.hive.psi.HiveImportTableStatement;
import com.intellij.sql.dialects.hive.psi.HiveInsertDmlInstructionImpl;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.impl.SqlClauseImpl;
import com.intellij.sql.psi.impl.SqlCreateFunctionStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlTypeParameterListImpl;
import com.intellij.sql.util.SqlTokenRegistry;

// don't form a cycle between classes inits!
class HiveElementFactory extends SqlElementFactory implements HiveElementTypes.All{
  static {
    // Forces the element-type interfaces this class implements to initialize in a set order before
    // anything else in the class runs.
    SqlTokenRegistry.ensureInterfacesAreInitializedInOrder(HiveElementFactory.class);
  }

  private static class LazyData {
    private static final Info ourMap = new Info();

    static {
      // Starts from the default registrations. The entries below then add Hive implementation
      // classes, including ones for generic types such as create-table and insert.
      SqlElementFactory.getDefaultRegistrations(ourMap);

      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_TYPE_PARAMETER_LIST, SqlTypeParameterListImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT, HiveCreateTableStatementImpl.class);
      registerImplementation(ourMap, HiveElementTypes.Misc.HIVE_IN_TABLE_CLAUSE, SqlClauseImpl.class);
      // Macro and temporary-function statements reuse the generic create-function implementation,
      // while resource-plan, pool and mapping statements use the generic create-statement one.
      registerImplementation(ourMap, HiveElementTypes.Stubs.HIVE_CREATE_MACRO_STATEMENT, SqlCreateFunctionStatementImpl.class);
      registerImplementation(ourMap, HiveElementTypes.Stubs.HIVE_CREATE_RESOURCE_PLAN_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, HiveElementTypes.Stubs.HIVE_CREATE_POOL_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, HiveElementTypes.Stubs.HIVE_CREATE_MAPPING_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_INSERT_DML_INSTRUCTION, HiveInsertDmlInstructionImpl.class);
      registerImplementation(ourMap, HiveElementTypes.Stubs.HIVE_IMPORT_TABLE_STATEMENT, HiveImportTableStatement.class);
      registerImplementation(ourMap, HiveElementTypes.Stubs.HIVE_CREATE_FUNCTION_STATEMENT, HiveCreateFunctionStatementImpl.class);
      registerImplementation(ourMap, HiveElementTypes.Stubs.HIVE_CREATE_TEMPORARY_FUNCTION_STATEMENT, SqlCreateFunctionStatementImpl.class);
    }
  }

  @Override
  protected Info getStaticInfo() {
    return LazyData.ourMap;
  }

  public static IElementType composite(String name) {
    return getCompositeType(name, "HIVE_");
  }

  public static SqlTokenType token(String name) {
    return SqlTokenRegistry.getType(name);
  }
}
