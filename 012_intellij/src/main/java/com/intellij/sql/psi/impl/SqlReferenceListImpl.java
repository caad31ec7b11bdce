package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlReferenceList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * References separated by commas (a column list).
 */
public class SqlReferenceListImpl extends SqlCompositeElementImpl implements SqlReferenceList {
  public SqlReferenceListImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @NotNull List<SqlReferenceExpression> getReferenceList() {
    // Only direct children count, so the commas between them are left out; with no references the
    // list is empty.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlReferenceExpression.class);
  }
}
