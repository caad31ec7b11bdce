package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlCompositeElement;
import com.intellij.sql.psi.SqlSelectOption;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DISTINCT [ON (...)], ALL or TOP n before the items of SELECT.
 */
public class SqlSelectOptionImpl extends SqlCompositeElementImpl implements SqlSelectOption {
  public SqlSelectOptionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @NotNull String getOptionName() {
    StringBuilder sb = new StringBuilder();
    // Only the leading tokens count: the loop stops at the first composite child.
    for (PsiElement child = getFirstChild(); child != null && !(child instanceof SqlCompositeElement); child = child.getNextSibling()) {
      // Whitespace is skipped, and the remaining token texts are joined with single spaces.
      if (child.getText().trim().isEmpty()) continue;
      if (sb.length() > 0) sb.append(' ');
      sb.append(child.getText());
    }
    return sb.toString();
  }

  @Override
  public @Nullable SqlClause getClause() {
    return PsiTreeUtil.getChildOfType(this, SqlClause.class);
  }
}
