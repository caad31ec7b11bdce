package com.intellij.sql.psi.stubs;

import com.intellij.database.model.DasArgument;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlParameterDefinition;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stub of a routine's parameter: name, type and direction.
 */
public class SqlParameterStub extends SqlTypedDefinitionStub<SqlParameterDefinition> {
  private final DasArgument.Direction myDirection;

  @SuppressWarnings("rawtypes")
  public SqlParameterStub(StubElement parent, @Nullable StringRef name, @Nullable StringRef type, @Nullable DasArgument.Direction direction) {
    super(parent, SqlCompositeElementTypes.SQL_PARAMETER_DEFINITION, name, type);
    myDirection = direction == null ? DasArgument.Direction.IN : direction;
  }

  public @NotNull DasArgument.Direction getDirection() {
    return myDirection;
  }
}
