package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stub of a definition with a data type: it keeps the type as written.
 */
public class SqlTypedDefinitionStub<T extends SqlTypedDefinition> extends SqlNamedElementStub<T> {
  /**
   * The type as written in the source. Null means no written type, and then the element's
   * getTypeElement gives null and getSqlType gives UNKNOWN.
   */
  private final StringRef myType;

  @SuppressWarnings("rawtypes")
  public SqlTypedDefinitionStub(StubElement parent, IStubElementType elementType, @Nullable StringRef name, @Nullable StringRef type) {
    super(parent, elementType, name);
    myType = type;
  }

  public @Nullable String getType() {
    return StringRef.toString(myType);
  }
}
