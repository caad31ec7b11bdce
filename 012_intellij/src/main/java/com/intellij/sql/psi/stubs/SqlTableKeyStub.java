package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a key or index: its name, "table(column, ...)" and whether it is unique.
 */
public class SqlTableKeyStub<T extends SqlElement> extends SqlNamedElementStub<T> {
  /**
   * The key's table and columns are kept as text, not as references. May be null, and getKeyText
   * then gives null.
   */
  private final StringRef myKeyText;
  private final boolean myUnique;

  @SuppressWarnings("rawtypes")
  public SqlTableKeyStub(StubElement parent, IStubElementType elementType, @Nullable StringRef name, @Nullable StringRef keyText, boolean unique) {
    super(parent, elementType, name);
    myKeyText = keyText;
    myUnique = unique;
  }

  public @Nullable String getKeyText() {
    return StringRef.toString(myKeyText);
  }

  public boolean isUnique() {
    return myUnique;
  }
}
