/*
 * Gives stubs to SQL definitions that belong to a named parent object of a given reference kind.
 * Each stub keeps the definition's own name and its parent's name, written and read back in that
 * order. getDefinitionType gets such a type from SqlTokenRegistry by its debug name, passing a
 * factory that builds one with both reference types.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NotNullFunction;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlSpecificChildStubElementType<T extends SqlDefinition> extends SqlDefinitionStubElementType<T> {
  /**
   * The reference kind of the object this definition belongs to, kept apart from the definition's
   * own kind.
   */
  private final SqlReferenceElementType myParentType;

  public static NotNullFunction<String, SqlSpecificChildStubElementType> factory(@NotNull final SqlReferenceElementType refType,
                                                                                 @NotNull final SqlReferenceElementType parentType) {
    return n -> new SqlSpecificChildStubElementType<>(n, refType, parentType);
  }

  public SqlSpecificChildStubElementType(@NotNull String debugName,
                                         @NotNull SqlReferenceElementType refType,
                                         @NotNull SqlReferenceElementType parentType) {
    super(debugName, refType);
    myParentType = parentType;
  }

  @NotNull
  public SqlReferenceElementType getParentType() {
    return myParentType;
  }

  @Override
  @NotNull
  public SqlNamedElementStub<T> createStub(@NotNull final T psi, final StubElement parentStub) {
    // Both the name and the parent reference text become string refs. The stub also takes this
    // type, so it can reach getParentType.
    return new SqlNamedChildElementStub<>(parentStub, this, asStringRef(psi.getNameElement()), asStringRef(psi.getParentRef()));
  }

  @Override
  public void serialize(@NotNull final SqlNamedElementStub<T> stub, @NotNull final StubOutputStream dataStream)
    throws IOException {
    dataStream.writeName(stub.getName());
    // The parent name follows the name. deserialize reads them in this order, and any stub passed
    // in must be a SqlNamedChildElementStub.
    dataStream.writeName(((SqlNamedChildElementStub)stub).getParentName());
  }

  @Override
  @NotNull
  public SqlNamedElementStub<T> deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub)
    throws IOException {
    // Reads the name first, then the parent name, matching serialize.
    return new SqlNamedChildElementStub<>(parentStub, this, dataStream.readName(), dataStream.readName());
  }

  /**
   * Fetches the composite type named n from SqlTokenRegistry, giving it a factory bound to refType
   * and parentType. The raw return type is why the unchecked warning is suppressed.
   */
  public static SqlSpecificChildStubElementType getDefinitionType(@NotNull String n,
                                                                  @NotNull SqlReferenceElementType refType,
                                                                  @NotNull SqlReferenceElementType parentType) {
    //noinspection unchecked
    return SqlTokenRegistry.getCompositeType(n, factory(refType, parentType));
  }
}
