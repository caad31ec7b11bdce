package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.impl.SqlConstraintStubbedDefinitionImpl;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a check constraint: its name and the text of its condition.
 */
public class SqlConstraintStub extends SqlNamedElementStub<SqlConstraintStubbedDefinitionImpl> {
  private final StringRef myExpressionText;

  @SuppressWarnings("rawtypes")
  public SqlConstraintStub(StubElement parent, IStubElementType elementType, @Nullable StringRef name, @Nullable StringRef expressionText) {
    super(parent, elementType, name);
    myExpressionText = expressionText;
  }

  public @Nullable String getExpressionText() {
    return StringRef.toString(myExpressionText);
  }
}
