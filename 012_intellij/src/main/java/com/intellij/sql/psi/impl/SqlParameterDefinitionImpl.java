package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlParameterDefinition;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.stubs.SqlParameterStub;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter of a routine: its direction (IN, OUT, INOUT) and position.
 */
public class SqlParameterDefinitionImpl extends SqlStubbedTypedDefinitionImpl<SqlParameterStub> implements SqlParameterDefinition {
  public SqlParameterDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlParameterDefinitionImpl(@NotNull SqlParameterStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  @Override
  public @NotNull DasArgument.Direction getArgumentDirection() {
    SqlParameterStub stub = getStub();
    // A stub gives the direction without the parse tree.
    if (stub != null) return stub.getDirection();
    boolean in = false;
    boolean out = false;
    // INOUT returns at once. IN and OUT together also give INOUT, OUT alone gives OUT, and IN or
    // no keyword gives IN.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      IElementType type = PsiUtilCore.getElementType(child);
      if (type == SqlTokens.SQL_IN) in = true;
      else if (type == SqlTokens.SQL_OUT) out = true;
      else if (type == SqlTokens.SQL_INOUT) return DasArgument.Direction.INOUT;
    }
    return out ? in ? DasArgument.Direction.INOUT : DasArgument.Direction.OUT : DasArgument.Direction.IN;
  }

  @Override
  public short getPosition() {
    // The position is 1-based among the sibling parameter definitions: the third parameter gives
    // 3. With no parent the result is 0.
    short position = 0;
    for (PsiElement sibling = getParent() == null ? null : getParent().getFirstChild(); sibling != null; sibling = sibling.getNextSibling()) {
      if (sibling instanceof SqlParameterDefinition) {
        position++;
        if (sibling == this) return position;
      }
    }
    return position;
  }
}
