/*
 * Builds, writes and reads stubs for CREATE TRIGGER statements. Each stub keeps the trigger name,
 * the text of the target context expression and the text of the trigger procedure. serialize
 * writes these as three names, and deserialize reads them back in the same order.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlCreateTriggerStatement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.util.NotNullFunction;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlTriggerDefinitionElementType extends SqlDefinitionStubElementType<SqlCreateTriggerStatement> {
  public static NotNullFunction<String, SqlTriggerDefinitionElementType> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlTriggerDefinitionElementType(name, refType);
  }

  public SqlTriggerDefinitionElementType(@NonNls @NotNull String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }

  @Override
  @NotNull
  public SqlTriggerStub createStub(@NotNull SqlCreateTriggerStatement psi, StubElement parentStub) {
    // Each value goes through asStringRef; the target context expression fills the slot the stub
    // later returns from getTableName.
    return new SqlTriggerStub(parentStub, this, asStringRef(psi.getNameElement()),
                              asStringRef(psi.getTargetContextExpression()), asStringRef(psi.getTriggerProcedure()));
  }

  @Override
  public void serialize(@NotNull SqlNamedElementStub<SqlCreateTriggerStatement> stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The order of name, table and procedure must match the three readName calls in deserialize,
    // or stubs read back would have their fields swapped.
    dataStream.writeName(stub.getName());
    dataStream.writeName(((SqlTriggerStub)stub).getTableName());
    dataStream.writeName(((SqlTriggerStub)stub).getTriggerProcText());
  }

  @NotNull
  @Override
  public SqlTriggerStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new SqlTriggerStub(parentStub, this, dataStream.readName(), dataStream.readName(), dataStream.readName());
  }
}
