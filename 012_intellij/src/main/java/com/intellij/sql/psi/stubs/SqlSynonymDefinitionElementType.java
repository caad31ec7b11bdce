/*
 * Builds, writes and reads the stub for an SQL synonym definition, which keeps the synonym's name
 * and the text of its target reference. createStub takes both values from the PSI element.
 * serialize writes them as two names, and deserialize reads them back in that same order, so the
 * two methods must change together. shouldCreateStub decides whether a synonym node gets a stub at
 * all.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSynonymDefinition;
import com.intellij.util.NotNullFunction;
import com.intellij.util.ObjectUtils;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlSynonymDefinitionElementType<T extends SqlSynonymDefinition> extends SqlDefinitionStubElementType<T> {
  /**
   * Returns a function that builds one element type for each debug name it is given, with every
   * type sharing the supplied reference type.
   */
  public static NotNullFunction<String, SqlSynonymDefinitionElementType> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlSynonymDefinitionElementType<>(name, refType);
  }

  protected SqlSynonymDefinitionElementType(@NonNls @NotNull String debugName, @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }

  @NotNull
  @Override
  public SqlSynonymStub<T> createStub(@NotNull T psi, StubElement parentStub) {
    SqlNameElement nameElement = psi.getNameElement();

    // A target reference that is nested deeper than a direct child is replaced by null, so the
    // stub then stores no target name.
    SqlReferenceExpression targetReference = psi.getTargetReference();
    // only keep a target reference that is a direct child of the definition
    if (targetReference != null && targetReference.getParent() != psi) {
      targetReference = null;
    }

    return new SqlSynonymStub<>(parentStub, this, asStringRef(nameElement), asStringRef(targetReference));
  }

  @Override
  public void serialize(@NotNull SqlNamedElementStub<T> stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    // The cast assumes the stub came from this type. The order, name first and then target,
    // matches the two readName calls in deserialize.
    dataStream.writeName(((SqlSynonymStub)stub).getTargetName());
  }

  @NotNull
  @Override
  public SqlSynonymStub<T> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new SqlSynonymStub<>(parentStub, this, dataStream.readName(), dataStream.readName());
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // tryCast gives null when the PSI is not a synonym definition; the target is then null and
    // only the parent check below decides.
    SqlSynonymDefinition element = ObjectUtils.tryCast(node.getPsi(), SqlSynonymDefinition.class);
    SqlReferenceExpression targetReference = element == null ? null : element.getTargetReference();
    // A stub is created when the target reference lies strictly inside the element; otherwise one
    // is created only when the parent node's type is itself a stub element type.
    if (targetReference != null &&
        PsiTreeUtil.isContextAncestor(element, targetReference, true)) {
      return true;
    }
    ASTNode treeParent = node.getTreeParent();
    return treeParent.getElementType() instanceof IStubElementType;
  }
}
