/*
 * Builds stubs for constraint definitions that keep the constraint's name and the text of its
 * EXPRESSION parameter. `createStub` takes both from the PSI, `serialize` writes name then
 * expression, and `deserialize` reads them back in that order into a `SqlConstraintStub`. The
 * static `factory` gives a function creating instances per debug name.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlConstraintDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.impl.SqlConstraintStubbedDefinitionImpl;
import com.intellij.util.NotNullFunction;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SqlConstraintStubElementType extends SqlDefinitionStubElementType<SqlConstraintStubbedDefinitionImpl> {
  @Override
  public void serialize(@NotNull SqlNamedElementStub<SqlConstraintStubbedDefinitionImpl> stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    // The cast assumes the stub came from this type's `createStub` or `deserialize`, both of which
    // build a `SqlConstraintStub`.
    dataStream.writeName(((SqlConstraintStub)stub).getExpressionText());
  }

  @NotNull
  @Override
  public SqlNamedElementStub<SqlConstraintStubbedDefinitionImpl> deserialize(@NotNull StubInputStream dataStream,
                                                                             StubElement parentStub) throws IOException {
    // Left-to-right argument evaluation makes the first read the name and the second the
    // expression text, mirroring `serialize`.
    return new SqlConstraintStub(parentStub, this, dataStream.readName(), dataStream.readName());
  }

  @NotNull
  @Override
  public SqlNamedElementStub<SqlConstraintStubbedDefinitionImpl> createStub(@NotNull SqlConstraintStubbedDefinitionImpl psi, StubElement parentStub) {
    // Only the EXPRESSION parameter of the constraint is kept, as its text, alongside the name.
    return new SqlConstraintStub(parentStub, this, asStringRef(psi.getNameElement()), asStringRef(psi.getConstraintParameter(SqlConstraintDefinition.EXPRESSION)));
  }

  public static NotNullFunction<String, SqlConstraintStubElementType> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlConstraintStubElementType(name, refType);
  }

  public SqlConstraintStubElementType(@NotNull String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
