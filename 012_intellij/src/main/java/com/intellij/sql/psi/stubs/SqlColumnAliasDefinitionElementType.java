/*
 * Builds stubs for column alias definitions that carry the alias name and its type text, and
 * indexes them by name in the column-name index. `createStub` and `deserialize` both pass name
 * then type, so the two stay in step. `shouldCreateStub` limits stubs to aliases sitting in a
 * column alias list, plain or typed, directly under a CREATE VIEW or CREATE MATERIALIZED VIEW
 * statement.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.util.NotNullFunction;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlColumnAliasDefinitionElementType extends SqlTypedDefinitionElementType<SqlColumnAliasDefinition> {
  @NotNull
  @Override
  public SqlColumnAliasStub createStub(@NotNull SqlColumnAliasDefinition psi, StubElement parentStub) {
    // The cast to `SqlStubbedTypedDefinitionImpl` is how the type element is reached, so the PSI
    // must be that implementation.
    return new SqlColumnAliasStub(parentStub, asStringRef(psi.getNameElement()), asStringRef(((SqlStubbedTypedDefinitionImpl)psi).getTypeElement()));
  }

  @Override
  public void indexStub(@NotNull SqlTypedDefinitionStub<SqlColumnAliasDefinition> stub, @NotNull IndexSink sink) {
    // Putting alias names under the column-name key lets view aliases be found by the same lookup
    // as table columns.
    indexNamedStub(stub, SqlColumnNameIndex.KEY, sink);
  }

  @NotNull
  @Override
  public SqlColumnAliasStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Java evaluates arguments left to right, so the first name read is the alias name and the
    // second is its type.
    return new SqlColumnAliasStub(parentStub, dataStream.readName(), dataStream.readName());
  }

  public static NotNullFunction<String, SqlColumnAliasDefinitionElementType> f(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlColumnAliasDefinitionElementType(name, refType);
  }

  public SqlColumnAliasDefinitionElementType(@NonNls @NotNull String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    ASTNode parent = node.getTreeParent();
    IElementType pType = PsiUtilCore.getElementType(parent);
    // If `parent` is null, `pType` is null and the method returns here, so `parent` is non-null
    // below.
    if (pType != SqlCompositeElementTypes.SQL_COLUMN_ALIAS_LIST && pType != SqlCompositeElementTypes.SQL_TYPED_COLUMN_ALIAS_LIST) {
      return false;
    }
    IElementType ppType = PsiUtilCore.getElementType(parent.getTreeParent());
    // For `CREATE VIEW v(a, b) AS ...`, alias `a` has an alias list as parent and the view
    // statement as grandparent, so it is stubbed; any other grandparent yields no stub.
    return ppType == SqlCompositeElementTypes.SQL_CREATE_VIEW_STATEMENT || ppType == SqlCompositeElementTypes.SQL_CREATE_MATERIALIZED_VIEW_STATEMENT;
  }
}
