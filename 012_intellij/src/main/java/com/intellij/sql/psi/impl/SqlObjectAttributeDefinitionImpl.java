package com.intellij.sql.psi.impl;

import com.intellij.database.model.DataType;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypeElement;

import org.jetbrains.annotations.NotNull;

/**
 * An attribute of an object type (CREATE TYPE t AS (name type, ...)): its name and type.
 */
public class SqlObjectAttributeDefinitionImpl extends SqlCompositeElementImpl {
  public SqlObjectAttributeDefinitionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @NotNull String getName() {
    SqlIdentifier identifier = PsiTreeUtil.getChildOfType(this, SqlIdentifier.class);
    // The raw identifier text, quotes included: "A" keeps its quotes here, unlike
    // SqlIdentifierImpl.getName.
    return identifier == null ? "" : identifier.getText();
  }

  public @NotNull DataType getDataType() {
    SqlTypeElement typeElement = PsiTreeUtil.getChildOfType(this, SqlTypeElement.class);
    SqlType type = typeElement == null ? SqlType.UNKNOWN : typeElement.getSqlType();
    // An unknown type maps to DataType.UNKNOWN. Any other type is rebuilt from its display name.
    return type == SqlType.UNKNOWN ? DataType.UNKNOWN : DataTypeFactory.of(type.getDisplayName());
  }
}
