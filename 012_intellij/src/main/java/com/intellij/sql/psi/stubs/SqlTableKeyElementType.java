/*
 * Builds, writes and reads stubs for table keys and indexes. Each stub keeps the key's name, a key
 * text that joins the table name with its column names, and a unique flag. serialize writes the
 * name, then the key text, then the boolean, and deserialize reads them in that same order.
 */
package com.intellij.sql.psi.stubs;

import com.google.common.collect.Iterables;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlIndexDefinition;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.impl.SqlKIFKImpl;
import com.intellij.util.NotNullFunction;
import com.intellij.util.io.StringRef;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlTableKeyElementType<T extends SqlKIFKImpl<?>> extends SqlDefinitionStubElementType<T> {
  public static <T extends SqlKIFKImpl<?>> NotNullFunction<String, SqlTableKeyElementType<T>> factory(@NotNull final SqlReferenceElementType referenceType) {
    return name -> new SqlTableKeyElementType<>(referenceType, name);
  }

  protected SqlTableKeyElementType(@NotNull SqlReferenceElementType refType, @NonNls @NotNull String debugName) {
    super(debugName, refType);
  }

  @NotNull
  @Override
  @SuppressWarnings("ConstantConditions")
  public SqlTableKeyStub<T> createStub(@NotNull T psi, StubElement parentStub) {
    String tableName = psi.getTableName();
    Iterable<String> columnNames = psi.getColumnsRef().names();
    // With no table name the key text is null, so the stub stores no key text, whatever columns
    // there are.
    String keyText = tableName == null ? null : tableColumnList(tableName, columnNames);

    SqlNameElement nameElement = psi.getNameElement();

    // Only index definitions can set this flag; every other key kind is stored as not unique.
    boolean unique = false;
    if(psi instanceof SqlIndexDefinition) {
      unique = ((SqlIndexDefinition)psi).isUnique();
    }
    return new SqlTableKeyStub<>(parentStub, this, asStringRef(nameElement), keyText == null ? null : StringRef.fromString(keyText), unique);
  }

  @Override
  public void serialize(@NotNull SqlNamedElementStub<T> stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    dataStream.writeName(((SqlTableKeyStub)stub).getKeyText());
    // The flag goes last, after the two names, which matches the readBoolean call at the end of
    // deserialize.
    dataStream.writeBoolean(((SqlTableKeyStub)stub).isUnique());
  }

  @NotNull
  @Override
  public SqlTableKeyStub<T> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new SqlTableKeyStub<>(parentStub, this, dataStream.readName(), dataStream.readName(), dataStream.readBoolean());
  }

  /**
   * Joins the column names with commas inside parentheses after the table name, so "emp" with [id,
   * dept] gives "emp(id,dept)". With no columns the result is the bare table name "emp".
   */
  static String tableColumnList(String tableName, Iterable<String> columnNames) {
    if (Iterables.isEmpty(columnNames)) return tableName;
    return tableName + "(" + StringUtil.join(columnNames, ",") + ")";
  }
}
