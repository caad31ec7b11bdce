package com.intellij.database.psi;

import com.intellij.database.dialects.oracle.model.OraObjectType;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The element of a user-defined type of a data source's model.
 */
public class DbCustomTypeImpl extends DbElementImpl<DasUserDefinedType, DbElement> implements DbCustomType {
  public DbCustomTypeImpl(@NotNull DbElement parent, @NotNull DasUserDefinedType delegate) {
    super(parent, delegate);
  }

  /**
   * The element of the type this one extends (an Oracle object type's supertype, found by its
   * schema and name in the same model), or null.
   */
  @Override
  public @Nullable String getSpecification() {
    return myDelegate.getSpecification();
  }

  /**
   * Only Oracle object types have a supertype here. Every other delegate gives null.
   */
  @Override
  public @Nullable DbCustomTypeImpl getSuperType() {
    if (!(myDelegate instanceof OraObjectType)) return null;
    String name = ((OraObjectType)myDelegate).getSuperObjectName();
    String schemaName = ((OraObjectType)myDelegate).getSuperSchemaName();
    // Without a supertype name there is nothing to look up. A null schema name is still allowed
    // and searches every root.
    if (name == null) return null;
    DbDataSource dataSource = getDataSource();
    // Names are compared exactly, case included, and the first match across roots wins.
    DasObject superType = JBIterable.from(dataSource.getModel().getModelRoots())
      .filter(root -> schemaName == null || schemaName.equals(root.getName()))
      .flatten(root -> root.getDasChildren(ObjectKind.OBJECT_TYPE))
      .filter(type -> name.equals(type.getName()))
      .first();
    DbElement element = superType == null ? null : dataSource.findElement(superType);
    // A match whose element is not a DbCustomTypeImpl counts as no supertype.
    return element instanceof DbCustomTypeImpl ? (DbCustomTypeImpl)element : null;
  }
}
