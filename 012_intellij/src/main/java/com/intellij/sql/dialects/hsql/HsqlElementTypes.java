/*
 * Declares HSQL stub element types for CREATE ALIAS and CREATE TYPE definitions, each paired with
 * the reference type that names it: function and type respectively.
 */
package com.intellij.sql.dialects.hsql;

import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;

public interface HsqlElementTypes {


  interface Misc {


  }

  interface Stubs {
    SqlDefinitionStubElementType HSQL_CREATE_ALIAS_STATEMENT = SqlDefinitionStubElementType.getDefinitionType(
      "HSQL_CREATE_ALIAS_STATEMENT",
      SqlCompositeElementTypes.SQL_FUNCTION_REFERENCE
    );

    SqlDefinitionStubElementType HSQL_CREATE_TYPE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType(
      "HSQL_CREATE_TYPE_STATEMENT",
      SqlCompositeElementTypes.SQL_TYPE_REFERENCE
    );

  }

  /**
   * The factory implements All, so it inherits both groups' constants.
   */
  public interface All extends Misc, Stubs {

  }
}
