/*
 * Declares the Hive-specific PSI element types and one object kind as interface constants, each
 * fetched from the shared registries by name. Each definition statement type in Stubs is built
 * together with the reference type that names what it defines. Most of these references come from
 * Extra, which in turn uses the RESOURCE_PLAN kind from Kinds. All merges the groups so that one
 * interface exposes every constant.
 */
package com.intellij.sql.dialects.hive;

import com.intellij.database.model.ObjectKind;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.SqlTableElementType;
import com.intellij.sql.util.SqlTokenRegistry;

public interface HiveElementTypes {
  /**
   * Composite types without stubs; HIVE_TABLE_FUNCTION_TARGET is also handled as a parse root by
   * HiveParserBase.parseSpecificRoots.
   */
  interface Misc {
    SqlCompositeElementType HIVE_TABLE_FUNCTION_TARGET = SqlTokenRegistry.getCompositeType("HIVE_TABLE_FUNCTION_TARGET");
    SqlCompositeElementType HIVE_IN_TABLE_CLAUSE = SqlTokenRegistry.getCompositeType("HIVE_IN_TABLE_CLAUSE");
    SqlCompositeElementType HIVE_COMMENT_CLAUSE = SqlTokenRegistry.getCompositeType("HIVE_COMMENT_CLAUSE");
  }

  interface Stubs {
    /**
     * The macro, resource plan, pool and mapping statements pair with the Hive references in
     * Extra, while both function statements reuse the generic function reference.
     */
    SqlDefinitionStubElementType HIVE_CREATE_MACRO_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("HIVE_CREATE_MACRO_STATEMENT", HiveElementTypes.Extra.HIVE_MACRO_REFERENCE);
    SqlDefinitionStubElementType HIVE_CREATE_RESOURCE_PLAN_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("HIVE_CREATE_RESOURCE_PLAN_STATEMENT", HiveElementTypes.Extra.HIVE_RESOURCE_PLAN_REFERENCE);
    SqlDefinitionStubElementType HIVE_CREATE_POOL_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("HIVE_CREATE_POOL_STATEMENT", HiveElementTypes.Extra.HIVE_POOL_REFERENCE);
    SqlDefinitionStubElementType HIVE_CREATE_MAPPING_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("HIVE_CREATE_MAPPING_STATEMENT", HiveElementTypes.Extra.HIVE_MAPPING_REFERENCE);
    SqlDefinitionStubElementType HIVE_CREATE_FUNCTION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("HIVE_CREATE_FUNCTION_STATEMENT", SqlCompositeElementTypes.SQL_FUNCTION_REFERENCE);
    SqlDefinitionStubElementType HIVE_CREATE_TEMPORARY_FUNCTION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("HIVE_CREATE_TEMPORARY_FUNCTION_STATEMENT", SqlCompositeElementTypes.SQL_FUNCTION_REFERENCE);

    /**
     * The cast relies on the type registered under this name being built by the table factory
     * given here, which ties import statements to the generic table reference.
     */
    SqlTableElementType HIVE_IMPORT_TABLE_STATEMENT = (SqlTableElementType)SqlTokenRegistry.getCompositeType("HIVE_IMPORT_TABLE_STATEMENT", SqlTableElementType.factory(SqlCompositeElementTypes.SQL_TABLE_REFERENCE));
  }

  interface Kinds {
    /**
     * A dialect-local object kind, used by the resource plan reference in Extra.
     */
    ObjectKind RESOURCE_PLAN = new ObjectKind("RESOURCE PLAN");
  }

  public interface Extra extends Kinds {
    /**
     * Each reference type binds a registered name to the object kind it refers to; pools take
     * their kind constant from SqlDbElementType rather than ObjectKind.
     */
    SqlReferenceElementType HIVE_MACRO_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("HIVE_MACRO_REFERENCE", ObjectKind.MACRO, false);
    SqlReferenceElementType HIVE_RESOURCE_PLAN_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("HIVE_RESOURCE_PLAN_REFERENCE", RESOURCE_PLAN, false);
    SqlReferenceElementType HIVE_POOL_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("HIVE_POOL_REFERENCE", SqlDbElementType.POOL, false);
    SqlReferenceElementType HIVE_MAPPING_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("HIVE_MAPPING_REFERENCE", ObjectKind.USER_MAPPING, false);
  }

  /**
   * Kinds is inherited through Extra, so RESOURCE_PLAN is reachable here as well.
   */
  interface All extends Misc, Stubs, Extra {
  }
}
