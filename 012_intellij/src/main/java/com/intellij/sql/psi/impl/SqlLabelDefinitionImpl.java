package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlLocalDefinition;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label of a statement or a block ("<<outer>>", "outer:"): EXIT, CONTINUE, GOTO name it.
 */
public class SqlLabelDefinitionImpl extends SqlCompositeElementImpl implements SqlLocalDefinition {
  public SqlLabelDefinitionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable SqlNameElement getNameElement() {
    return PsiTreeUtil.getChildOfType(this, SqlIdentifier.class);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return getNameElement();
  }

  @Override
  public @NotNull String getName() {
    SqlNameElement name = getNameElement();
    String text = name == null ? null : name.getName();
    // A missing name reads as "", never null.
    return text == null ? "" : text;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    SqlNameElement element = getNameElement();
    // A label with no name cannot be renamed.
    if (element == null) throw new IncorrectOperationException("No label name");
    element.setName(name);
    return this;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return SqlDbElementType.LABEL;
  }

  @Override
  public @Nullable String getComment() {
    return null;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    return null;
  }

  /**
   * The labelled statement: the label is seen inside it.
   */
  @Override
  public @Nullable PsiElement getDefinitionScope() {
    PsiElement parent = getParent();
    // A label inside a statement is seen in that statement.
    if (parent instanceof SqlStatement) return parent;
    // A label written before its statement ("outer: LOOP") is seen in the next statement that
    // follows it.
    for (PsiElement next = getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof SqlStatement) return next;
    }
    // With no statement after it, the label is seen across its whole parent.
    return parent;
  }
}
