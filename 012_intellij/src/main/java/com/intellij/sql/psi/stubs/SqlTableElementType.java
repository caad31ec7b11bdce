/*
 * Builds, writes and reads stubs for SQL table definitions. Each stub keeps the table name, the
 * text of its query expression if there is one, and, for inheriting tables, the ancestor reference
 * texts grouped by inheritance method. serialize writes the name, then the expression text, then
 * the ancestor groups as a group count followed by each group's own count and names. deserialize
 * and the private read helpers consume exactly that layout in the same order.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlInheritedTableDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.util.NotNullFunction;
import com.intellij.util.io.StringRef;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlTableElementType extends SqlDefinitionStubElementType<SqlTableDefinition> {
  public static NotNullFunction<String, SqlTableElementType> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlTableElementType(name, refType);
  }

  public SqlTableElementType(@NonNls @NotNull String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }

  @Override
  @NotNull
  @SuppressWarnings({"OverlyLongMethod", "ConstantConditions"})
  public SqlTableStub createStub(@NotNull SqlTableDefinition psi, StubElement parentStub) {
    // Stays null for tables that do not inherit; the serialized form then holds a zero group
    // count.
    StringRef[][] ancestorRefs = null;
    if (psi instanceof SqlInheritedTableDefinition) {
      SqlInheritedTableDefinition inheritedTable = (SqlInheritedTableDefinition)psi;
      Object[] methods = inheritedTable.getInheritanceMethods();
      // One row per inheritance method, so row i holds the ancestors of methods[i].
      ancestorRefs = new StringRef[methods.length][];
      for (int i = 0; i < methods.length; ++i) {
        List<SqlReferenceExpression> ancestors = inheritedTable.getAncestors(methods[i]);
        // An empty ancestor list shares EMPTY_ARRAY. For example, two methods with ancestors [p,
        // q] and none give the rows [p, q] and [].
        ancestorRefs[i] = ancestors.isEmpty() ? StringRef.EMPTY_ARRAY : new StringRef[ancestors.size()];
        for (int j = 0; j < ancestors.size(); ++j) {
          ancestorRefs[i][j] = StringRef.fromString(ancestors.get(j).getText());
        }
      }
    }

    SqlExpression expression = psi.getQueryExpression();
    // The query expression is stored as its full text, or as null when the definition has none.
    return new SqlTableStub(parentStub, this, asStringRef(psi.getNameElement()), 
                            expression == null ? null : StringRef.fromString(expression.getText()), ancestorRefs);
  }

  @Override
  public void serialize(@NotNull SqlNamedElementStub<SqlTableDefinition> stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    dataStream.writeName(((SqlTableStub)stub).getExpressionText());
    // The ancestor groups come after the two names, which matches the argument order in
    // deserialize.
    writeStringsArray(dataStream, ((SqlTableStub)stub).getAncestorTextRefs());
  }

  @NotNull
  @Override
  public SqlTableStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new SqlTableStub(parentStub, this, dataStream.readName(), dataStream.readName(), readStringsArray(dataStream));
  }

  private static void writeStringsArray(@NotNull StubOutputStream dataStream, @Nullable StringRef[][] refs) throws IOException {
    // A null array is written as count 0. Reading count 0 gives back null, so an array with zero
    // rows also comes back as null.
    if (refs == null) {
      dataStream.writeVarInt(0);
    }
    else {
      dataStream.writeVarInt(refs.length);
      for (StringRef[] ref : refs) {
        writeStrings(dataStream, ref);
      }
    }
  }

  private static void writeStrings(@NotNull StubOutputStream dataStream, @NotNull StringRef[] refs) throws IOException {
    // Count first, then each string. The rows [p, q] and [] are written as 2, 2, p, q, 0.
    dataStream.writeVarInt(refs.length);
    for (StringRef ref : refs) {
      dataStream.writeName(ref.getString());
    }
  }

  @NotNull
  private static StringRef[] readStrings(@NotNull StubInputStream dataStream) throws IOException {
    int len = dataStream.readVarInt();
    // A zero count returns the shared empty array, as createStub does for a method with no
    // ancestors.
    if (len == 0) {
      return StringRef.EMPTY_ARRAY;
    }
    StringRef[] res = new StringRef[len];
    for (int i = 0; i < res.length; ++i) {
      res[i] = dataStream.readName();
    }
    return res;
  }

  @Nullable
  private static StringRef[][] readStringsArray(@NotNull StubInputStream dataStream) throws IOException {
    int len = dataStream.readVarInt();
    if (len == 0) {
      return null;
    }
    StringRef[][] res = new StringRef[len][];
    for (int i = 0; i < res.length; ++i) {
      res[i] = readStrings(dataStream);
    }
    return res;
  }
}
