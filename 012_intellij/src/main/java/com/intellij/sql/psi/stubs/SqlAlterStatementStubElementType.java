/*
 * Builds stubs for ALTER statements whose only data is the text of the statement's alter-target
 * reference, used as the stub's name. `createStub` captures that text and `deserialize` reads one
 * name back. `indexStub` leaves the name out of every index. `shouldCreateStub` decides whether a
 * stub exists at all: it needs a non-null `myType` and at least one descendant whose own element
 * type asks for a stub. The static `factory` builds one instance per debug name, all sharing the
 * given reference type.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.util.NotNullFunction;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlAlterStatementStubElementType<T extends SqlAlterStatement> extends SqlNamedStubElementType<SqlNamedElementStub<T>, T> {
  /**
   * An ALTER defines nothing, so it adds nothing to the name index.
   */
  @Override
  public void indexStub(@NotNull SqlNamedElementStub<T> stub, @NotNull IndexSink sink) {
  }

  @NotNull
  @Override
  public SqlNamedElementStub<T> createStub(@NotNull T psi, StubElement parentStub) {
    // The stub's name is the target reference's text, so the ALTER can be matched to the object it
    // changes without loading the tree.
    return new SqlNamedElementStub<T>(parentStub, this, asStringRef(psi.getAlterTargetReference()));
  }

  @NotNull
  @Override
  public SqlNamedElementStub<T> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads a single name, matching the single value the stub is built from in `createStub`.
    return new SqlNamedElementStub<T>(parentStub, this, dataStream.readName());
  }

  public static NotNullFunction<String, SqlAlterStatementStubElementType> factory(@Nullable("generic alter, no stub") SqlReferenceElementType referenceType) {
    // A null reference type is accepted here; `shouldCreateStub` then returns false if `myType` is
    // null.
    return name -> new SqlAlterStatementStubElementType<>(name, referenceType);
  }

  public SqlAlterStatementStubElementType(@NonNls @NotNull String debugName, @Nullable SqlReferenceElementType refType) {
    super(debugName, refType);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    if (myType == null) return false;

    SyntaxTraverser.ApiEx<ASTNode> api = SyntaxTraverser.astApi();
    // Walks every descendant of `node`, starting from its children and expanding all of them, and
    // keeps the nodes whose stub element type wants a stub for them. For example, an ALTER
    // containing a stubbed column definition gives a non-empty result.
    boolean noStubbedChildren = SyntaxTraverser.astTraverser().withRoots(api.children(node)).expand(Conditions.alwaysTrue()).traverse().filter(new Condition<ASTNode>() {
      @Override
      public boolean value(ASTNode n) {
        return n.getElementType() instanceof IStubElementType && ((IStubElementType)n.getElementType()).shouldCreateStub(n);
      }
    }).isEmpty();

    // An ALTER is therefore stubbed only when it encloses at least one stubbed descendant.
    return !noStubbedChildren;
  }
}
