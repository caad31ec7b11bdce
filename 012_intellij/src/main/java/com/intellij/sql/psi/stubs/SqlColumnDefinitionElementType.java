/*
 * Builds stubs for column definitions holding the name, the type text, and three flags: nullable,
 * auto-value and computed. `serialize` writes these five values in a fixed order, and
 * `deserialize` reads them back in the same order into a new `SqlColumnStub`. The static `factory`
 * returns a function that creates an instance for a debug name and reference type.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.util.NotNullFunction;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlColumnDefinitionElementType extends SqlDefinitionStubElementType<SqlColumnDefinition> {
  @NotNull
  @Override
  public SqlColumnStub createStub(@NotNull SqlColumnDefinition psi, StubElement parentStub) {
    // Nullable is stored as the negation of `isNotNull`, so a column without NOT NULL gets `true`.
    return new SqlColumnStub(parentStub, asStringRef(psi.getNameElement()), asStringRef(((SqlStubbedTypedDefinitionImpl)psi).getTypeElement()), !psi.isNotNull(), SqlImplUtil.isAutoVal(psi), SqlImplUtil.isComputedVal(psi), this);
  }

  @Override
  public void serialize(@NotNull SqlNamedElementStub<SqlColumnDefinition> stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    // The casts rely on every stub passed here being a `SqlColumnStub` made by this type.
    dataStream.writeName(((SqlColumnStub)stub).getType());
    // The three booleans must keep this order; because they share a type, swapping two would
    // silently swap the flags on read instead of failing.
    dataStream.writeBoolean(((SqlColumnStub)stub).isNullable());
    dataStream.writeBoolean(((SqlColumnStub)stub).isAutoVal());
    dataStream.writeBoolean(((SqlColumnStub)stub).isComputed());
  }

  @NotNull
  @Override
  public SqlColumnStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Arguments are evaluated left to right, so the reads consume name, type, nullable, auto-value
    // and computed exactly as written.
    return new SqlColumnStub(parentStub, dataStream.readName(), dataStream.readName(), dataStream.readBoolean(), dataStream.readBoolean(), dataStream.readBoolean(), this);
  }

  public static NotNullFunction<String, SqlColumnDefinitionElementType> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlColumnDefinitionElementType(name, refType);
  }

  public SqlColumnDefinitionElementType(@NonNls @NotNull String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
