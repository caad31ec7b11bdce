/*
 * Stores a SQL parameter definition's stub as its name, its type name and its argument direction.
 * serialize and deserialize must keep the same field order: name, type, then direction.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.database.model.DasArgument;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlParameterDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.util.NotNullFunction;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlParameterDefinitionElementType extends SqlDefinitionStubElementType<SqlParameterDefinition> {
  /**
   * Returns a function that builds this type from a debug name, bound to the given reference type.
   */
  public static NotNullFunction<String, SqlParameterDefinitionElementType> factory(@NotNull SqlReferenceElementType refType) {
    return n -> new SqlParameterDefinitionElementType(n, refType);
  }

  public SqlParameterDefinitionElementType(@NonNls @NotNull String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }

  @Override
  @NotNull
  public SqlParameterStub createStub(@NotNull SqlParameterDefinition psi, StubElement parentStub) {
    // The type text is read through a cast, so the PSI passed in must be a
    // SqlStubbedTypedDefinitionImpl.
    SqlParameterStub stub = new SqlParameterStub(parentStub, asStringRef(psi.getNameElement()),
                                                 asStringRef(((SqlStubbedTypedDefinitionImpl)psi).getTypeElement()),
                                                 psi.getArgumentDirection());
    return stub;
  }

  @Override
  public void serialize(@NotNull SqlNamedElementStub<SqlParameterDefinition> stub, @NotNull StubOutputStream dataStream)
    throws IOException {
    dataStream.writeName(stub.getName());
    dataStream.writeName(((SqlParameterStub)stub).getType());
    // The direction is stored as its single char code and restored through Direction.of.
    dataStream.writeChar(((SqlParameterStub)stub).getDirection().code);
  }

  @Override
  @NotNull
  public SqlParameterStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads the fields in the order serialize wrote them: name, type, direction code.
    return new SqlParameterStub(parentStub, dataStream.readName(), dataStream.readName(), DasArgument.Direction.of(dataStream.readChar()));
  }
}
