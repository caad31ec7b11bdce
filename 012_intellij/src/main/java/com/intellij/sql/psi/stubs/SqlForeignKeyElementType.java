/*
 * Builds the stub type for SQL foreign key definitions, so a key's name, columns and rules can be
 * read from the stub tree without parsing. createStub reads these from the PSI element and joins
 * the owning table and its columns into one string. serialize writes three names and three rule
 * bytes in a fixed order, and deserialize must read them back in that same order. Enum values are
 * stored as their ordinal, with -1 standing for null, using the toOrd and fromOrd helpers.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.database.model.DasForeignKey;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.impl.SqlForeignKeyDefinitionImpl;
import com.intellij.util.NotNullFunction;
import com.intellij.util.io.StringRef;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlForeignKeyElementType extends SqlDefinitionStubElementType<SqlForeignKeyDefinitionImpl> {
  public static NotNullFunction<String, SqlForeignKeyElementType> factory(@NotNull final SqlReferenceElementType refType) {
    return name -> new SqlForeignKeyElementType(name, refType);
  }

  public SqlForeignKeyElementType(@NonNls @NotNull final String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }

  @Override
  @NotNull
  public SqlForeignKeyStub createStub(@NotNull SqlForeignKeyDefinitionImpl psi, StubElement parentStub) {
    String tableName = psi.getTableName();
    Iterable<String> columnNames = psi.getColumnsRef().names();
    // With no table name there is no key text, so the stub stores null.
    String col = tableName == null ? null : SqlTableKeyElementType.tableColumnList(tableName, columnNames);
    SqlTableColumnsList tableColumnsList = psi.getRefTableColumnList();

    return new SqlForeignKeyStub(parentStub,
                                 this,
                                 asStringRef(psi.getNameElement()),
                                 col == null ? null : StringRef.fromString(col),
                                 tableColumnsList == null ? null : StringRef.fromString(tableColumnsList.getText()),
                                 psi.getDeleteRule(),
                                 psi.getUpdateRule(),
                                 psi.getDeferrability());
  }

  @Override
  public void serialize(@NotNull SqlNamedElementStub<SqlForeignKeyDefinitionImpl> stub, @NotNull StubOutputStream dataStream)
    throws IOException {
    // This order must match the reads in deserialize, or every later field will be read wrong.
    dataStream.writeName(stub.getName());
    dataStream.writeName(((SqlForeignKeyStub)stub).getKeyText());
    dataStream.writeName(((SqlForeignKeyStub)stub).getRefKeyText());
    dataStream.writeByte(toOrd(((SqlForeignKeyStub)stub).getDeleteRule()));
    dataStream.writeByte(toOrd(((SqlForeignKeyStub)stub).getUpdateRule()));
    dataStream.writeByte(toOrd(((SqlForeignKeyStub)stub).getDeferrability()));
  }

  private static int toOrd(Enum<?> rule) {
    // A null rule becomes -1, which writeByte stores as 0xFF; readByte returns it as -1, so null
    // survives the round trip.
    return rule == null ? -1 : rule.ordinal();
  }

  private static <T extends Enum<?>> T fromOrd(int ord, Class<T> clazz) {
    if (ord == -1) return null;
    T[] values = clazz.getEnumConstants();
    // An ordinal past the end of the enum turns into null instead of throwing. Stored ordinals are
    // only correct while the enum keeps its declaration order.
    return ord < values.length ? values[ord] : null;
  }

  @NotNull
  @Override
  public SqlForeignKeyStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub)
    throws IOException {
    // The arguments read delete rule, update rule and deferrability in the order serialize wrote
    // them.
    return new SqlForeignKeyStub(parentStub, this,
                                 dataStream.readName(),
                                 dataStream.readName(),
                                 dataStream.readName(),
                                 fromOrd(dataStream.readByte(), DasForeignKey.RuleAction.class),
                                 fromOrd(dataStream.readByte(), DasForeignKey.RuleAction.class),
                                 fromOrd(dataStream.readByte(), DasForeignKey.Deferrability.class));
  }
}
