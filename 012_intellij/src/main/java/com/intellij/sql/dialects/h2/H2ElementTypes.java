/*
 * Declares H2-specific PSI element types as interface constants built up by inheritance. Kinds
 * supplies the constant object kind, Extra builds a reference type on it, and Stubs builds
 * statement types on that reference. All gathers every layer so that an implementer sees each
 * constant unqualified.
 */
package com.intellij.sql.dialects.h2;

import com.intellij.database.model.ObjectKind;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.SqlAlterStatementStubElementType;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.util.SqlTokenRegistry;

@SuppressWarnings("unused")
public interface H2ElementTypes {
  // references
  interface Extra extends Kinds {

    /**
     * Reference type for names of CONSTANT objects; the create-constant definition type below
     * points to it.
     */
    SqlReferenceElementType H2_CONSTANT_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("H2_CONSTANT_REFERENCE", CONSTANT, false);
  }

  // stubs
  interface Stubs extends Extra {
    /**
     * The rename statement is an alter-statement stub whose target is resolved as a table
     * reference.
     */
    SqlAlterStatementStubElementType H2_RENAME_STATEMENT = (SqlAlterStatementStubElementType)SqlTokenRegistry.getCompositeType("H2_RENAME_STATEMENT", SqlAlterStatementStubElementType.factory(SqlElementTypes.SQL_TABLE_REFERENCE));

    SqlDefinitionStubElementType H2_CREATE_AGGREGATE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("H2_CREATE_AGGREGATE_STATEMENT", SqlCompositeElementTypes.SQL_AGGREGATE_REFERENCE);
    SqlDefinitionStubElementType H2_CREATE_CONSTANT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("H2_CREATE_CONSTANT_STATEMENT", H2_CONSTANT_REFERENCE);
    SqlDefinitionStubElementType H2_CREATE_DOMAIN_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("H2_CREATE_DOMAIN_STATEMENT", SqlCompositeElementTypes.SQL_DOMAIN_REFERENCE);
  }

  // kinds
  interface Kinds {
    ObjectKind CONSTANT = new ObjectKind("constant");
  }

  // misc
  interface Misc {
  }

  // all
  interface All extends Misc, Stubs, Extra {
  }
}
