/*
 * Models one assignment inside a SET clause as left side, "=" sign and right side. The left side
 * is the first composite element found under the assignment, and the right side is looked up as a
 * sibling to its right. So getRValue depends on getLValue, and both depend on that first composite
 * element being the target.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlCompositeElement;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlSetAssignment;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlSetAssignmentImpl extends SqlClauseImpl implements SqlSetAssignment {

  public SqlSetAssignmentImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @NotNull
  @Override
  public SqlElement getLValue() {
    // findChildOfType searches descendants depth-first, and assertNotNull fails when the
    // assignment holds no composite element at all.
    return ObjectUtils.assertNotNull(PsiTreeUtil.findChildOfType(this, SqlCompositeElement.class));
  }

  @Nullable
  @Override
  public SqlElement getRValue() {
    // The right side is found relative to the left side, so a missing left side fails here too
    // rather than returning null.
    return SqlImplUtil.getSiblingToTheRightOfType(getLValue(), false, SqlCompositeElement.class);
  }

  @Nullable
  public PsiElement getOpSignElement() {
    // Scans the direct children from the first one for an "=" token; the result is null when the
    // assignment has none.
    ASTNode op = TreeUtil.findSibling(this.getNode().getFirstChildNode(), SqlTokens.SQL_OP_EQ);
    return op == null ? null : op.getPsi();
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlSetAssignment(this);
  }
}
