/*
 * Declares the MySQL-specific element-type constants, each fetched or created by name through
 * SqlTokenRegistry, SqlCompositeElementTypes or SqlDefinitionStubElementType. The nested
 * interfaces group them by role. Stubs extends Extra and Refs because its definition types are
 * built from the reference types declared there, and Extra extends Kinds for the same reason. All
 * unites Misc, Stubs and Extra, so an implementing class such as MysqlElementFactory sees every
 * constant unqualified.
 */
package com.intellij.sql.dialects.mysql;

import com.intellij.database.model.ObjectKind;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.SqlAlterStatementStubElementType;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.util.SqlTokenRegistry;

public interface MysqlElementTypes {
  interface Misc {
    SqlCompositeElementType MYSQL_SHOW_STATEMENT = SqlTokenRegistry.getCompositeType("MYSQL_SHOW_STATEMENT");
    /**
     * The delimiter and kill statements are obtained with explicit External and Impure factories
     * and cast back to SqlCompositeElementType; the show statement uses the registry's default.
     */
    SqlCompositeElementType MYSQL_DELIMITER_STATEMENT =
      (SqlCompositeElementType)SqlTokenRegistry.getCompositeType("MYSQL_DELIMITER_STATEMENT", SqlCompositeElementType.External.FACTORY);
    SqlCompositeElementType MYSQL_KILL_STATEMENT =
      (SqlCompositeElementType)SqlTokenRegistry.getCompositeType("MYSQL_KILL_STATEMENT", SqlCompositeElementType.Impure.FACTORY);
  }

  interface Stubs extends Extra, Refs {
    /**
     * RENAME TABLE is a stubbed alter-statement type whose factory is given table references as
     * its target.
     */
    SqlAlterStatementStubElementType MYSQL_RENAME_TABLE_STATEMENT =
      (SqlAlterStatementStubElementType)SqlTokenRegistry.getCompositeType("MYSQL_RENAME_TABLE_STATEMENT",
                                                                           SqlAlterStatementStubElementType.factory(SqlCompositeElementTypes.SQL_TABLE_REFERENCE));
    /**
     * Each definition type is paired with the reference type naming the object it defines; for
     * example, CREATE SERVER pairs with MYSQL_SERVER_REFERENCE from Extra.
     */
    SqlDefinitionStubElementType MYSQL_USER_DEFINITION = SqlDefinitionStubElementType.getDefinitionType("MYSQL_USER_DEFINITION", SqlCompositeElementTypes.SQL_USER_REFERENCE);
    SqlDefinitionStubElementType MYSQL_CREATE_SERVER_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MYSQL_CREATE_SERVER_STATEMENT", MYSQL_SERVER_REFERENCE);
    SqlDefinitionStubElementType MYSQL_CREATE_EVENT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MYSQL_CREATE_EVENT_STATEMENT", MYSQL_EVENT_REFERENCE);
    SqlDefinitionStubElementType MYSQL_CREATE_LOGFILE_GROUP_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MYSQL_CREATE_LOGFILE_GROUP_STATEMENT",
                                                                                     MYSQL_LOGFILE_GROUP_REFERENCE);
    SqlDefinitionStubElementType MYSQL_CREATE_PACKAGE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MYSQL_CREATE_PACKAGE_STATEMENT", SqlCompositeElementTypes.SQL_PACKAGE_REFERENCE);
    SqlDefinitionStubElementType MYSQL_CREATE_PACKAGE_BODY_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MYSQL_CREATE_PACKAGE_BODY_STATEMENT",
                                                                                    MYSQL_PACKAGE_BODY_REFERENCE);
    SqlDefinitionStubElementType MYSQL_CREATE_SAVEPOINT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MYSQL_CREATE_SAVEPOINT_STATEMENT",
                                                                                 SqlCompositeElementTypes.SQL_SAVEPOINT_REFERENCE);
  }

  interface Kinds {
    /**
     * These object kinds back the logfile group and user variable reference types in Extra.
     */
    ObjectKind USER_VARIABLE = new ObjectKind("user variable");
    ObjectKind LOGFILE_GROUP = new ObjectKind("logfile group");
  }

  interface Refs {
    /**
     * Package body references use the shared ObjectKind.BODY rather than a MySQL-specific kind.
     */
    SqlReferenceElementType MYSQL_PACKAGE_BODY_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MYSQL_PACKAGE_BODY_REFERENCE", ObjectKind.BODY, false);
  }

  interface Extra extends Kinds {
    /**
     * Unlike the other references here, the event reference passes true as its third argument.
     */
    SqlReferenceElementType MYSQL_EVENT_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MYSQL_EVENT_REFERENCE", SqlDbElementType.SCHEDULED_EVENT, true);
    SqlReferenceElementType MYSQL_SERVER_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MYSQL_SERVER_REFERENCE", SqlDbElementType.SERVER, false);
    SqlReferenceElementType MYSQL_LOGFILE_GROUP_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MYSQL_LOGFILE_GROUP_REFERENCE", LOGFILE_GROUP, false);
    SqlReferenceElementType MYSQL_USER_VARIABLE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MYSQL_USER_VARIABLE_REFERENCE", USER_VARIABLE, false);
  }
  
  /**
   * Listing Extra alongside Stubs adds no new members, since Stubs already extends it.
   */
  interface All extends Misc, Stubs, Extra {
  }
}
