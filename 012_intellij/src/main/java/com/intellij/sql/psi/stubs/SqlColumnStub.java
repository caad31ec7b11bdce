package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a column definition: name, type, nullability, and whether its value is generated
 * (auto-increment, identity) or computed.
 */
public class SqlColumnStub extends SqlTypedDefinitionStub<SqlColumnDefinition> {
  private final boolean myNullable;
  private final boolean myAutoVal;
  private final boolean myComputed;

  @SuppressWarnings("rawtypes")
  public SqlColumnStub(StubElement parent, @Nullable StringRef name, @Nullable StringRef type,
                       boolean nullable, boolean autoVal, boolean computed, IStubElementType elementType) {
    super(parent, elementType, name, type);
    myNullable = nullable;
    myAutoVal = autoVal;
    myComputed = computed;
  }

  public boolean isNullable() {
    return myNullable;
  }

  public boolean isAutoVal() {
    return myAutoVal;
  }

  public boolean isComputed() {
    return myComputed;
  }
}
