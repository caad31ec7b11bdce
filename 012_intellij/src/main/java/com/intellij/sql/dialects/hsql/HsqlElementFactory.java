/*
 * Builds the HSQL dialect's element factory, which maps HSQL-specific and shared SQL composite
 * element types to the PSI classes that implement them. It also offers helpers that look up a
 * token type by its text and a composite type by debug name with the HSQL_ prefix. The map is held
 * in a nested holder class, so it is built only when getStaticInfo first reads it.
 */
package com.intellij.sql.dialects.hsql;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.hsql.psi.HsqlCreateTriggerStatementImpl;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateTableLikeStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateTypeStatementImpl;
import com.intellij.sql.psi.impl.SqlSequenceValueExpressionImpl;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import com.intellij.sql.util.SqlTokenRegistry;

class HsqlElementFactory extends SqlElementFactory implements HsqlElementTypes.All {
  @Override
  protected Info getStaticInfo() {
    // Reading this field first initializes LazyData, which fills the map once; later calls return
    // the same instance.
    return LazyData.ourMap;
  }

  static SqlTokenType token(String tokenText) {
    return SqlTokenRegistry.getType(tokenText);
  }

  static IElementType composite(String debugName) {
    // The HSQL_ prefix is passed with the debug name to the shared composite-type lookup.
    return getCompositeType(debugName, "HSQL_");
  }

  static {
    // Runs once, when this factory class is initialized, before any code in the class can build
    // the map.
    SqlTokenRegistry.ensureInterfacesAreInitializedInOrder(HsqlElementFactory.class);
  }

  private static class LazyData {
    static final Info ourMap = new Info();

    static {
      // The default registrations go in first, and the dialect-specific entries are added after
      // them. CREATE ALIAS and CREATE CHARACTER SET both map to the plain create-statement class,
      // and CALL maps to the plain statement class.
      getDefaultRegistrations(ourMap);
      registerImplementation(ourMap, HsqlElementTypes.Stubs.HSQL_CREATE_ALIAS_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, HsqlElementTypes.Stubs.HSQL_CREATE_TYPE_STATEMENT, SqlCreateTypeStatementImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_CHARACTER_SET_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_TRIGGER_STATEMENT, HsqlCreateTriggerStatementImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT, SqlCreateTableLikeStatementImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CALL_STATEMENT, SqlStatementImpl.class);
      registerImplementation(ourMap, HsqlTypes.HSQL_SEQUENCE_VALUE_EXPRESSION, SqlSequenceValueExpressionImpl.class);
    }
  }

}
