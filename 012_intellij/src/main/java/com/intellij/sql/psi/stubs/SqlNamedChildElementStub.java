package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a definition that belongs to a named parent object (a rule of a table, a server of a
 * foreign data wrapper): it keeps the parent's name too.
 */
public class SqlNamedChildElementStub<T extends SqlElement> extends SqlNamedElementStub<T> {
  private final StringRef myParentName;

  @SuppressWarnings("rawtypes")
  public SqlNamedChildElementStub(StubElement parent, IStubElementType elementType, @Nullable StringRef name, @Nullable StringRef parentName) {
    super(parent, elementType, name);
    myParentName = parentName;
  }

  public @Nullable String getParentName() {
    return StringRef.toString(myParentName);
  }
}
