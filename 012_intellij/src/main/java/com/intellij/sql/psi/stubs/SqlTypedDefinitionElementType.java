package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.util.NotNullFunction;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub element type for definitions with a data type (variables, returns clauses); the stub keeps
 * the name and the type as written, and is indexed by the name.
 */
public class SqlTypedDefinitionElementType<T extends SqlTypedDefinition> extends SqlNamedStubElementType<SqlTypedDefinitionStub<T>, T> {
  /**
   * Each call of the function makes a new element type for the debug name, all sharing the given
   * reference element type.
   */
  public static NotNullFunction<String, SqlTypedDefinitionElementType> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlTypedDefinitionElementType<>(name, refType);
  }

  public SqlTypedDefinitionElementType(@NonNls @NotNull String debugName, @Nullable SqlReferenceElementType refType) {
    super(debugName, refType);
  }

  @Override
  public @NotNull SqlTypedDefinitionStub<T> createStub(@NotNull T psi, StubElement parentStub) {
    // Name and type are kept as text; getTypeElement parses the type back from this text when
    // asked.
    return new SqlTypedDefinitionStub<>(parentStub, this, asStringRef(psi.getNameElement()), asStringRef(psi.getTypeElement()));
  }

  @Override
  public void serialize(@NotNull SqlTypedDefinitionStub<T> stub, @NotNull StubOutputStream dataStream) throws IOException {
    // Written name first, then type; deserialize must read them in this same order.
    dataStream.writeName(stub.getName());
    dataStream.writeName(stub.getType());
  }

  @Override
  public @NotNull SqlTypedDefinitionStub<T> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads in the order serialize writes: name, then type.
    return new SqlTypedDefinitionStub<>(parentStub, this, dataStream.readName(), dataStream.readName());
  }

  @Override
  public void indexStub(@NotNull SqlTypedDefinitionStub<T> stub, @NotNull IndexSink sink) {
    // Only the name is indexed; the type is stored but is never a key.
    indexNamedStub(stub, SqlAllNameIndex.KEY, sink);
  }
}
