/*
 * Declares the Redshift-specific element types as plain composites and definition stub types. All
 * combines both groups so that implementers such as the element factory see every constant
 * unqualified.
 */
package com.intellij.sql.dialects.redshift;

import com.intellij.sql.dialects.postgres.PostgresElementTypes;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.util.SqlTokenRegistry;

public interface RedshiftElementTypes {
  interface Misc {
    /**
     * Each composite is fetched from the shared token registry by its full RS_-prefixed name.
     */
    SqlCompositeElementType RS_UNLOAD_STATEMENT = SqlTokenRegistry.getCompositeType("RS_UNLOAD_STATEMENT");
    SqlCompositeElementType RS_TYPE_ELEMENT_NESTED_ARRAY = SqlTokenRegistry.getCompositeType("RS_TYPE_ELEMENT_NESTED_ARRAY");
    SqlCompositeElementType RS_TYPE_ELEMENT_NESTED_STRUCT = SqlTokenRegistry.getCompositeType("RS_TYPE_ELEMENT_NESTED_STRUCT");
    SqlCompositeElementType RS_USING_TABLE_LIST_CLAUSE = SqlTokenRegistry.getCompositeType("RS_USING_TABLE_LIST_CLAUSE");
    /**
     * Not a new type: this is an alias for the generic AS-expression type.
     */
    SqlCompositeElementType RS_FROM_TYPED_ALIAS_DEFINITION = SqlCompositeElementTypes.SQL_AS_EXPRESSION;
  }


  /**
   * Extending the Postgres extras lets PG_GROUP_REFERENCE below be used unqualified.
   */
  interface Stubs extends PostgresElementTypes.Extra {
    /**
     * Each definition type is paired with the reference type for what it defines, e.g. a library
     * statement with SQL_LIBRARY_REFERENCE.
     */
    SqlDefinitionStubElementType RS_CREATE_LIBRARY_STATEMENT =
      SqlDefinitionStubElementType.getDefinitionType("RS_CREATE_LIBRARY_STATEMENT", SqlCompositeElementTypes.SQL_LIBRARY_REFERENCE);

    SqlDefinitionStubElementType RS_CREATE_EXTERNAL_TABLE_STATEMENT =
      SqlDefinitionStubElementType.getDefinitionType("RS_CREATE_EXTERNAL_TABLE_STATEMENT", SqlCompositeElementTypes.SQL_FOREIGN_TABLE_REFERENCE);
    SqlDefinitionStubElementType RS_CREATE_GROUP_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("RS_CREATE_GROUP_STATEMENT", PG_GROUP_REFERENCE);
  }

  interface All extends Misc, Stubs {}
}
