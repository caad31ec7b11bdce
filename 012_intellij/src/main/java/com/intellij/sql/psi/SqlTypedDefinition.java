package com.intellij.sql.psi;

import com.intellij.database.model.DasTypedObject;
import com.intellij.util.ArrayFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A definition of an object with a data type.
 */
public interface SqlTypedDefinition extends SqlDefinition, DasTypedObject {
  SqlTypedDefinition[] EMPTY_ARRAY = new SqlTypedDefinition[0];

  ArrayFactory<SqlTypedDefinition> ARRAY_FACTORY = n -> n == 0 ? EMPTY_ARRAY : new SqlTypedDefinition[n];

  default @Nullable SqlTypeElement getTypeElement() {
    // Null by default, for definitions without a written type; getSqlType must still give one.
    return null;
  }

  @NotNull SqlType getSqlType();
}
