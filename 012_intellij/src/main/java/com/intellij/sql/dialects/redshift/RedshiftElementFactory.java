/*
 * Maps Redshift PSI element types to the classes that implement their tree nodes. The map is built
 * once in a lazily initialized holder from the default registrations plus Redshift entries,
 * several of which reuse Postgres implementations. getStaticInfo hands the map to the base
 * factory. The static helpers resolve element types by name and add the RS_ prefix for Redshift
 * composites.
 */
package com.intellij.sql.dialects.redshift;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.postgres.psi.PgCreateFunctionStatementImpl;
import com.intellij.sql.dialects.postgres.psi.PgCreatePreparedStatement;
import com.intellij.sql.dialects.postgres.psi.PgCreateTableStatementImpl;
import com.intellij.sql.dialects.postgres.psi.PgParameterDefinitionImpl;
import com.intellij.sql.dialects.postgres.psi.PgTypedAliasDefinitionImpl;
import com.intellij.sql.dialects.postgres.psi.PgUsingTableListClauseImpl;
import com.intellij.sql.dialects.redshift.psi.RsStructTypeElement;
import com.intellij.sql.dialects.redshift.psi.RsUnloadStatementImpl;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlTypeElementImpl;
import com.intellij.sql.util.SqlTokenRegistry;

public class RedshiftElementFactory extends SqlElementFactory implements RedshiftElementTypes.All {
  static {
    // Runs when this class is initialized, before getStaticInfo can reach the LazyData holder.
    SqlTokenRegistry.ensureInterfacesAreInitializedInOrder(RedshiftElementFactory.class);
  }

  /**
   * Holder class: Java initializes it, and so builds the map, only on the first access to ourMap.
   */
  private static class LazyData {
    static final Info ourMap = new Info();

    static {
      // Default registrations come first, and the dialect entries below are registered after them.
      getDefaultRegistrations(ourMap);

      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT, PgCreateTableStatementImpl.class);

      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_PARAMETER_DEFINITION, PgParameterDefinitionImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_FUNCTION_STATEMENT, PgCreateFunctionStatementImpl.class);
      registerImplementation(ourMap, RS_CREATE_GROUP_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, RS_CREATE_EXTERNAL_TABLE_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_PREPARED_STATEMENT, PgCreatePreparedStatement.class);
      registerImplementation(ourMap, RS_USING_TABLE_LIST_CLAUSE, PgUsingTableListClauseImpl.class);
      // RS_FROM_TYPED_ALIAS_DEFINITION is the same object as SQL_AS_EXPRESSION, so this entry is
      // keyed by the generic AS-expression type.
      registerImplementation(ourMap, RS_FROM_TYPED_ALIAS_DEFINITION, PgTypedAliasDefinitionImpl.class);
      registerImplementation(ourMap, RS_UNLOAD_STATEMENT, RsUnloadStatementImpl.class);
      registerImplementation(ourMap, RS_CREATE_LIBRARY_STATEMENT, SqlCreateStatementImpl.class);
      registerImplementation(ourMap, RS_TYPE_ELEMENT_NESTED_ARRAY, SqlTypeElementImpl.class);
      registerImplementation(ourMap, RS_TYPE_ELEMENT_NESTED_STRUCT, RsStructTypeElement.class);
    }
  }

  @Override
  protected Info getStaticInfo() {
    return LazyData.ourMap;
  }

  static IElementType composite(String t) {
    // The "RS_" argument marks which prefix applies to Redshift composite names.
    return getCompositeType(t, "RS_");
  }

  static SqlTokenType token(String t) {
    return SqlTokenRegistry.getType(t);
  }

  static IElementType findComposite(String t) {
    // Prepends the prefix itself, so findComposite("UNLOAD_STATEMENT") looks up
    // "RS_UNLOAD_STATEMENT", the name declared in RedshiftElementTypes.Misc.
    return SqlTokenRegistry.findCompositeType("RS_" + t);
  }
}
